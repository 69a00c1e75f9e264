package com.sylatro.webjar.dao.impl;

import com.sylatro.webjar.dao.api.SiteContentDao;
import com.sylatro.webjar.document.MapDoc;
import com.sylatro.webjar.document.SiteContent;
import com.sylatro.webjar.entity.Result;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Holds one cached Result for every view. Create, update and updateProperty replace it with their
 * own result.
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
        // The view argument only matters on the first call, and later calls return that first
        // result for any view.
        if (content == null) {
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
        // The cached content is left in place.
        return contentDao.deleteContent(view);
    }

}
