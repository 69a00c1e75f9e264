/*
 * Copies a UserAccount's id, username and email address into a map under the keys id, username and
 * emailAddr.
 */
package com.sylatro.webjar.web.model;

import com.sylatro.webjar.entity.UserAccount;

import java.util.HashMap;

public class UserInfo extends HashMap<String, Object>  {
    
    private static final long serialVersionUID = 1L;

    public UserInfo( UserAccount user) {
        put("id", user.getId());
        put("username", user.getUsername());
        put("emailAddr", user.getEmailAddr());
    }
}
