/*
 * Exposes blog posts as BlogDoc results on top of a NoSqlDao. Reads go through the /blogs view or
 * a lookup by id, and writes hand BlogDocs to the store and wrap what it returns. Listing, paging
 * and searching all fetch the whole view, then trim or filter it in memory.
 */
package com.sylatro.webjar.dao.impl;

import com.sylatro.webjar.dao.api.BlogDocDao;
import com.sylatro.webjar.document.BlogDoc;
import com.sylatro.webjar.document.MapDoc;
import com.sylatro.webjar.entity.Result;
import com.sylatro.webjar.web.bean.BlogSearch;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class BlogDocDaoImpl implements BlogDocDao {
    private final NoSqlDao blogDao;
    /**
     * Name of the store view that lists all blogs; it is also passed when saving a new blog.
     */
    private final String view = "/blogs";
    
    @Autowired
    public BlogDocDaoImpl(NoSqlDao blogDao) {
        this.blogDao = blogDao;
    }

    public NoSqlDao getBlogDao() {
        return blogDao;
    }

    @Override
    public Result<BlogDoc> findById(String _id) {
        MapDoc result = blogDao.unique(_id);
        return new Result<>(new BlogDoc(result));
    }

    @Override
    public Result<List<BlogDoc>> fetchBlogs() {
        List<MapDoc> result = blogDao.query(view);
        List<BlogDoc> list = new LinkedList<>();
        for (Iterator<MapDoc> iter = result.iterator(); iter.hasNext();) {
            list.add(new BlogDoc(iter.next()));
        }
        return new Result<>(list);
    }

    @Override
    public Result<List<BlogDoc>> fetchBlogs(int start, int limit) {
        List<MapDoc> result = blogDao.query(view);
        List<BlogDoc> list = new LinkedList<>();
        // The end index is capped at the list size: with 12 results, start 10 and limit 5, end is
        // 12, so two docs are returned. start must lie between 0 and the size, or subList throws.
        int end = start + limit < result.size() ? start + limit : result.size();
        for (Iterator<MapDoc> iter = result.subList(start, end).iterator(); iter.hasNext();) {
            list.add(new BlogDoc(iter.next()));
        }
        return new Result<>(list);
    }

    @Override
    public Result<List<BlogDoc>> searchBlogs(BlogSearch criteria) {
        List<MapDoc> result = blogDao.query(view);
        List<BlogDoc> list = new LinkedList<>();
        for (Iterator<MapDoc> iter = result.iterator(); iter.hasNext();) {
            MapDoc doc = iter.next();
            // A doc matches when its title contains the non-blank criteria title, or its category
            // contains the non-blank criteria category, compared case-sensitively. Blank or null
            // criteria never match, so empty criteria return an empty list.
            if ((doc.get("title") != null && (criteria.title() != null && criteria.title().trim().length() > 0 && doc.get("title").toString().contains(criteria.title())))
                || ((doc.get("category") != null && (criteria.category() != null && criteria.category().trim().length() > 0 && doc.get("category").toString().contains(criteria.category()))))) {
                list.add(new BlogDoc(doc));
            }
        }
        return new Result<>(list);
    }

    @Override
    public Result<BlogDoc> createBlog(BlogDoc blog) {
        MapDoc result = blogDao.save(blog, view);
        return new Result<>(new BlogDoc(result));
    }

    @Override
    public Result<BlogDoc> updateBlog(BlogDoc blog) {
        MapDoc result = blogDao.update(blog);
        return new Result<>(new BlogDoc(result));
    }

    @Override
    public Result<BlogDoc> togglePublished(String _id) {
        // Reads the current doc, flips its published flag and writes the whole doc back.
        BlogDoc doc = new BlogDoc(blogDao.unique(_id));
        boolean published = doc.published();
        doc.published(!published);
        
        MapDoc result = blogDao.update(doc);
        return new Result<>(new BlogDoc(result));
    }

    @Override
    public Result<Integer> deleteBlog(String _id) {
        boolean result = blogDao.delete(_id);
        // The store's boolean becomes a count of 1 or 0.
        return result ? new Result<>(1) : new Result<>(0);
    }

}
