/*
 * Supplies the current request's UserAccount for injection. It finds the auth token, decrypts it
 * and looks up the account by the username it carries. It returns null when there is no token or
 * the token cannot be decrypted.
 */
package com.sylatro.webjar.web.provider;

import com.sylatro.webjar.entity.UserAccount;
import com.sylatro.webjar.service.api.BasicsService;
import com.sylatro.webjar.service.util.UserTokenGen;

import javax.inject.Inject;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

import org.glassfish.hk2.api.Factory;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;

public class UserAccountFactory implements Factory<UserAccount> {
    
    @Context
    private HttpServletRequest request;
    
    @Inject 
    private BasicsService service;

    @Override
    public void dispose(UserAccount user) { }

    @Override
    public UserAccount provide() {
        
        // Tries the request attribute set by AuthTokenFilter first, then the header, then the
        // first cookie whose name contains the token name.
        String authToken = (String)request.getAttribute("Basics-Authorization-Token");
        if (authToken == null) {
            authToken = request.getHeader("Basics-Authorization-Token"); 
        }
        if (authToken == null) {
            Cookie[] cookies = request.getCookies();
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    if (cookie.getName().contains("Basics-Authorization-Token")) {
                        authToken = cookie.getValue();
                        break;
                    }
                }
            }
        }
        
        if (authToken != null) {
            try {
                String[] parts = UserTokenGen.getInstance().decrypt(authToken);
                // No token age check is made here, unlike in AuthRequestFilter.
                return service.findByUsername(parts[0]).get();
                
            } catch (EncryptionOperationNotPossibleException ex) {
                return null;
            }
        }
        return null;
    }
}
