/*
 * Wraps another DynaContentDao and keeps the last Result it produced, so repeated reads of the
 * same view skip the underlying call. Each write replaces the held Result with the one the
 * delegate returns, and delete clears it. Only one view is held at a time, in a plain
 * unsynchronized field.
 */
package com.sylatro.webjar.dao.impl;

import com.sylatro.webjar.dao.api.DynaContentDao;
import com.sylatro.webjar.document.DynaContent;
import com.sylatro.webjar.document.MapDoc;
import com.sylatro.webjar.entity.Result;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("dcache")
public class DynaContentCache implements DynaContentDao {
    /**
     * Result for whichever view was touched last; null at start and after a delete.
     */
    protected Result<DynaContent> content;
    
    private final DynaContentDao contentDao;
    
    @Autowired
    public DynaContentCache(DynaContentDao contentDao) {
        this.contentDao = contentDao;
    }

    @Override
    public Result<DynaContent> retrieveContent(String view) {
        // Read again when the held Result has no content or holds another view's.
        if (content == null || content.get() == null || !view.equals(content.get().getDocId())) content = contentDao.retrieveContent(view);
        return content;
    }

    @Override
    public Result<DynaContent> createContent(DynaContent content) {
        this.content = contentDao.createContent(content);
        return this.content;
    }

    @Override
    public Result<DynaContent> updateContent(DynaContent content) {
        this.content = contentDao.updateContent(content);
        return this.content;
    }

    @Override
    public Result<DynaContent> updateProperty(String docId, String property, MapDoc value) {
        // A property update also replaces the held Result, so a later read is served from it when
        // its view equals the returned doc's id.
        content = contentDao.updateProperty(docId, property, value);
        return content;
    }

    @Override
    public Result<Integer> deleteContent(String view) {
        // Deleting drops the held Result.
        content = null;
        return contentDao.deleteContent(view);
    }

}
