/*
 * Declares DynaContent operations keyed by a String code, each wrapped in a Result; updateProperty
 * takes the code, a name and a MapDoc, and deletion returns an Integer.
 */
package com.sylatro.webjar.dao.api;

import com.sylatro.webjar.document.DynaContent;
import com.sylatro.webjar.document.MapDoc;
import com.sylatro.webjar.entity.Result;

public interface DynaContentDao 
{
    Result<DynaContent> retrieveContent( String code );
    
    Result<DynaContent> createContent( DynaContent content );
    
    Result<DynaContent> updateContent( DynaContent content );
    
    Result<DynaContent> updateProperty( String code, String name, MapDoc properties );
    
    Result<Integer> deleteContent( String code );
    
}
