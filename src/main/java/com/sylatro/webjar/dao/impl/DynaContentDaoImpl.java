package com.sylatro.webjar.dao.impl;

import com.sylatro.webjar.dao.api.DynaContentDao;
import com.sylatro.webjar.document.DynaContent;
import com.sylatro.webjar.document.MapDoc;
import com.sylatro.webjar.entity.Result;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class DynaContentDaoImpl implements DynaContentDao {
    private final NoSqlDao contentDao;
    
    @Autowired
    public DynaContentDaoImpl(NoSqlDao contentDao) {
        this.contentDao = contentDao;
    }

    public NoSqlDao getContentDao() {
        return contentDao;
    }

    /**
     * retrieve dynamic content by view = name/type of content (e.g. home / navbar)
     */
    @Override
    public Result<DynaContent> retrieveContent(String view) {
        // The view name is used as the document id, e.g. "home" or "navbar".
        MapDoc result = contentDao.unique(view);
        return new Result<>(new DynaContent(result));
    }

    /**
     * create new dynamic content = introduce new type (e.g. home page)
     */
    @Override
    public Result<DynaContent> createContent(DynaContent content) {
        MapDoc result = contentDao.saveWithId(content, "dyna_content", "dyna_content");
        return new Result<>(new DynaContent(result));
    }

    /**
     *  update entire document (e.g. update entire home page)
     */
    @Override
    public Result<DynaContent> updateContent(DynaContent content) {
        MapDoc result = contentDao.update(content);
        return new Result<>(new DynaContent(result));
    }

    /**
     *  update document property (e.g. update navbar menu entry)
     */
    @Override
    public Result<DynaContent> updateProperty(String docId, String property, MapDoc value) {
        // Only the named property of the document is replaced; other properties stay as stored.
        MapDoc result = contentDao.update(docId, property, value);
        return new Result<>(new DynaContent(result));
    }

    @Override
    public Result<Integer> deleteContent(String view) {
        // The boolean outcome becomes a count of 1 or 0.
        boolean result = contentDao.delete(view);
        return result ? new Result<>(1) : new Result<>(0);
    }

}
