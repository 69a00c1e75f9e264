package com.sylatro.webjar.dao.api;

import com.sylatro.webjar.entity.Result;
import com.sylatro.webjar.entity.Subscriber;

import java.util.Map;

/**
 * Subscribers are found and created by email address alone.
 */
public interface SubscriberDao
{
    Result<Subscriber> findSubscriber( String email );
    
    Result<Subscriber> createSubscriber( String email );
    
    /**
     * Takes the subscriber's email plus one flag for each subscription name.
     */
    Result<Integer> toggleSubscription( String email, Map<String, Boolean> subscriptions );
    
}
