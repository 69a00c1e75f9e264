/*
 * Declares Media storage operations keyed by a long entry id, each returning a Result, with
 * deletion reporting an Integer.
 */
package com.sylatro.webjar.dao.api;

import com.sylatro.webjar.entity.Media;
import com.sylatro.webjar.entity.Result;

import java.util.List;

public interface MediaDao
{
    Result<Media> findById( long entryId );
    
    Result<List<Media>> retrieveMedia();
    
    Result<Media> createMedia( Media media );
    
    Result<Media> updateMedia( Media media );
    
    Result<Integer> deleteMedia( long entryId );
    
}
