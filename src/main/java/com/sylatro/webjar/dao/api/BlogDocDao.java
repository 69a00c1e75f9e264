/*
 * Declares the blog document operations, each wrapped in a Result: lookup by id, full or paged
 * listing, search, create, update, a publish toggle by id, and deletion, which reports an Integer.
 */
package com.sylatro.webjar.dao.api;

import com.sylatro.webjar.document.BlogDoc;
import com.sylatro.webjar.entity.Result;
import com.sylatro.webjar.web.bean.BlogSearch;

import java.util.List;

public interface BlogDocDao
{
    Result<BlogDoc> findById( String id );
    
    Result<List<BlogDoc>> fetchBlogs();
    
    Result<List<BlogDoc>> fetchBlogs( int start, int limit );
    
    Result<List<BlogDoc>> searchBlogs( BlogSearch search );
    
    Result<BlogDoc> createBlog( BlogDoc blog );
    
    Result<BlogDoc> updateBlog( BlogDoc blog );
    
    Result<BlogDoc> togglePublished( String id );
    
    Result<Integer> deleteBlog( String id );
    
}
