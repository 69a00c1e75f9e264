/*
 * Declares SiteContent operations keyed by a String code, each wrapped in a Result; updateProperty
 * takes the code, a name and a MapDoc, and deletion returns an Integer.
 */
package com.sylatro.webjar.dao.api;

import com.sylatro.webjar.document.MapDoc;
import com.sylatro.webjar.document.SiteContent;
import com.sylatro.webjar.entity.Result;

public interface SiteContentDao 
{
    Result<SiteContent> retrieveContent( String code );
    
    Result<SiteContent> createContent( SiteContent content );
    
    Result<SiteContent> updateContent( SiteContent content );
    
    Result<SiteContent> updateProperty( String code, String name, MapDoc properties );
    
    Result<Integer> deleteContent( String code );
    
}
