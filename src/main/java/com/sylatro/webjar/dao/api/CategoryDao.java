/*
 * Declares category storage operations keyed by a long id, each returning a Result; listing yields
 * all categories and deletion an Integer.
 */
package com.sylatro.webjar.dao.api;

import com.sylatro.webjar.entity.Category;
import com.sylatro.webjar.entity.Result;

import java.util.List;

public interface CategoryDao 
{
    Result<Category> findById( long id );
    
    Result<List<Category>> retrieveCategories();
    
    Result<Category> createCategory( Category category );
    
    Result<Category> updateCategory( Category category );
    
    Result<Integer> deleteCategory( long id );
    
}
