/*
 * Declares UserAccount operations, each in a Result: lookup by entry id, username, credentials by
 * username, or email address, plus registration, profile update, password reset and deletion by a
 * boxed Long id.
 */
package com.sylatro.webjar.dao.api;

import com.sylatro.webjar.entity.Result;
import com.sylatro.webjar.entity.UserAccount;

public interface UserDao {
    
    Result<UserAccount> findAccount( long entryId );
    
    Result<UserAccount> findByUsername( String username );
    
    Result<UserAccount> findCredentials( String username );
    
    Result<UserAccount> findByEmailAddr( String emailAddress );
    
    Result<UserAccount> registerAccount( UserAccount profile );
    
    Result<UserAccount> updateUserInfo( UserAccount profile );
    
    Result<UserAccount> resetPassword( UserAccount profile );
    
    Result<Integer> deleteAccount( Long entryId );
    
}
