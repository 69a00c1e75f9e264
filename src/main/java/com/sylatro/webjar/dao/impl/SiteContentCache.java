package com.sylatro.webjar.dao.impl;

import com.sylatro.webjar.dao.api.SiteContentDao;
import com.sylatro.webjar.document.MapDoc;
import com.sylatro.webjar.document.SiteContent;
import com.sylatro.webjar.entity.Result;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Holds one cached Result, read again for another view. Create, update and updateProperty replace
 * it with their own result.
 */
@Repository("scache")
public class SiteContentCache implements SiteContentDao {

    protected Result<SiteContent> content;
    private final SiteContentDao contentDao;

    @Autowired
    public SiteContentCache(SiteContentDao contentDao) {
        this.contentDao = contentDao;
    }

    @Override
    public Result<SiteContent> retrieveContent(String view) {
        // Read again when the held Result has no content or holds another view's.
        if (content == null || content.get() == null || !view.equals(content.get().getDocId())) {
            content = contentDao.retrieveContent(view);
        }
        return content;
    }

    @Override
    public Result<SiteContent> createContent(SiteContent content) {
        this.content = contentDao.createContent(content);
        return this.content;
    }

    @Override
    public Result<SiteContent> updateContent(SiteContent content) {
        this.content = contentDao.updateContent(content);
        return this.content;
    }

    @Override
    public Result<SiteContent> updateProperty(String siteId,
            String property, MapDoc value) {
        this.content = contentDao.updateProperty(siteId, property, value);
        return this.content;
    }

    @Override
    public Result<Integer> deleteContent(String view) {
        // The cached content is dropped.
        content = null;
        return contentDao.deleteContent(view);
    }

}
