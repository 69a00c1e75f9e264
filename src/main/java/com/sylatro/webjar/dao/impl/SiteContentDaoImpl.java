/*
 * Adapts the document store to SiteContentDao, wrapping each MapDoc it gets back in a SiteContent
 * inside a Result. Created site content is stored under a fixed document id, "site_content", with
 * the same value as its type, and reads, updates and deletes address documents by id.
 */
package com.sylatro.webjar.dao.impl;

import com.sylatro.webjar.dao.api.SiteContentDao;
import com.sylatro.webjar.document.MapDoc;
import com.sylatro.webjar.document.SiteContent;
import com.sylatro.webjar.entity.Result;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class SiteContentDaoImpl implements SiteContentDao {

    private final NoSqlDao contentDao;

    @Autowired
    public SiteContentDaoImpl(NoSqlDao contentDao) {
        this.contentDao = contentDao;
    }

    public NoSqlDao getContentDao() {
        return contentDao;
    }

    @Override
    public Result<SiteContent> retrieveContent(String view) {
        MapDoc result = contentDao.unique(view);
        // unique returns null for an unknown id, and that null goes into the SiteContent
        // constructor.
        return new Result<SiteContent>(new SiteContent(result));
    }

    @Override
    public Result<SiteContent> createContent(SiteContent content) {
        // The id is fixed, so creating again writes to the same document.
        MapDoc result = contentDao.saveWithId(content, "site_content", "site_content");
        return new Result<SiteContent>(new SiteContent(result));
    }

    @Override
    public Result<SiteContent> updateContent(SiteContent content) {
        MapDoc result = contentDao.update(content);
        return new Result<SiteContent>(new SiteContent(result));
    }
    
    @Override
    public Result<SiteContent> updateProperty(String siteId, 
            String property, MapDoc value) {
        // A failed update gives null, which is passed on to SiteContent.
        MapDoc result = contentDao.update(siteId, property, value);
        return new Result<SiteContent>(new SiteContent(result));
    }

    @Override
    public Result<Integer> deleteContent(String view) {
        boolean result = contentDao.delete(view);
        // 1 when the document reads as deleted afterwards, otherwise 0.
        return result ? new Result<Integer>(1) : new Result<Integer>(0);
    }

}
