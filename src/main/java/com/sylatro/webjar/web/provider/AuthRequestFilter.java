/*
 * Authenticates each JAX-RS request before its resource method runs. Methods marked @PermitAll
 * pass untouched, and @DenyAll ones get 403. A request carrying both a user id and an
 * authorization-request header is checked directly against the account service. Otherwise an
 * encrypted token is taken from a header, cookie or request property and decrypted into a username
 * and issue time; it is sent to the login page when unreadable or older than twenty minutes. On
 * success the user becomes the request's security context, and the account is stored as the 'user'
 * property that AuthResponseFilter reads.
 */
package com.sylatro.webjar.web.provider;

import com.sylatro.webjar.entity.Result;
import com.sylatro.webjar.entity.UserAccount;
import com.sylatro.webjar.service.api.BasicsService;
import com.sylatro.webjar.service.util.UserTokenGen;
import com.sylatro.webjar.web.auth.AuthSecurityContext;
import com.sylatro.webjar.web.auth.AuthUser;
import com.sylatro.webjar.web.model.MapValue;
import com.sylatro.webjar.web.util.WebConstants;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;

import javax.annotation.Priority;
import javax.annotation.security.DenyAll;
import javax.annotation.security.PermitAll;
import javax.inject.Inject;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang3.StringUtils;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
@Priority(Priorities.AUTHENTICATION)
public class AuthRequestFilter implements ContainerRequestFilter, WebConstants {
    
    private final Logger LOG = LoggerFactory.getLogger(AuthRequestFilter.class);
    
    /**
     * Fixed at false, so the token age check below always runs.
     */
    private final static Boolean DEV_MODE = false;
    
    @Inject 
    private BasicsService service;
    
    @Context
    private ResourceInfo resourceInfo;

    @Override
    public void filter(final ContainerRequestContext requestContext) throws IOException {
        
        Class<?> resource = resourceInfo.getResourceClass();
        Method method = resourceInfo.getResourceMethod();
        
        LOG.info("Targeting method '{}' in resource '{}'", method.getName(), resource.getName());
        
        // Annotations are read only from the resource method, not from its class.
        if (!method.isAnnotationPresent(PermitAll.class)) {
            if (method.isAnnotationPresent(DenyAll.class)) {
                requestContext.abortWith(Response.status(Response.Status.FORBIDDEN).type(MediaType.APPLICATION_JSON_TYPE)
                        .entity(new MapValue("error", "Access blocked for all users !!")).build());
                return;
            }

            // services get first priority: the request header carries the user's password ...
            String authRequest = requestContext.getHeaderString("Basics-Authorization-Request");
            String userName = requestContext.getHeaderString("Basics-Authorization-User-Id");
            // Both headers must be present. This branch returns on every outcome, so a failed
            // password check never falls back to token auth.
            if (authRequest != null && userName != null) {
                
                Result<UserAccount> result = service.findAccount(userName, authRequest);
                // Failure is judged here by a null account, and the service's message becomes the
                // JSON error body.
                if (result.get() == null) {
                    requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_JSON_TYPE)
                            .entity(new MapValue("error", result.message())).build());
                } else {
                    String scheme = requestContext.getUriInfo().getRequestUri().getScheme();
                    AuthUser user = createAuthUser(result.get());
                    LOG.info("Setting customSecurityContext");
                    requestContext.setSecurityContext(new AuthSecurityContext(user, scheme));    
                    requestContext.setProperty("user", result.get());
                }
                return;
            }
            
            // otherwise read the encrypted auth token
            String authToken = requestContext.getHeaderString("Basics-Authorization-Token");
            // Lookup order is header, then cookie, then request property, and each later source is
            // tried only while the token is still empty.
            if (StringUtils.isEmpty(authToken) && requestContext.getCookies().get("Basics-Authorization-Token") != null) {
                authToken = requestContext.getCookies().get("Basics-Authorization-Token").getValue();
            }
            // In a servlet container, request properties mirror servlet request attributes, which
            // is where AuthTokenFilter puts the token it found.
            if (StringUtils.isEmpty(authToken) && requestContext.getProperty("Basics-Authorization-Token") != null) {
                authToken = (String)requestContext.getProperty("Basics-Authorization-Token");
            }
            if (StringUtils.isEmpty(authToken)) {
                requestContext.abortWith(Response.seeOther(requestContext.getUriInfo()
                        .getBaseUri().resolve("/admin/login")).build());
                return;            
            }
            
            String[] parts;
            try {
                // parts[0] is used as the username and parts[1] as the issue time in epoch
                // milliseconds.
                parts = UserTokenGen.getInstance().decrypt(authToken);
            } catch (EncryptionOperationNotPossibleException ex) {
                requestContext.abortWith(Response.seeOther(requestContext.getUriInfo()
                        .getBaseUri().resolve("/admin/login")).build());
                return;
            }
            if (! DEV_MODE) {
                // A token older than twenty minutes is sent to login. For example, one issued 25
                // minutes ago gives a span of 1,500,000 against a limit of 1,200,000.
                Long span = Calendar.getInstance().getTimeInMillis() - Long.valueOf(parts[1]);
                Long tenMin = (10 * 60 * 1000L);
                if (span > 2L * tenMin) {
                    requestContext.abortWith(Response.seeOther(requestContext.getUriInfo()
                            .getBaseUri().resolve("/admin/login")).build());
                    return;
                }
            }

            Result<UserAccount> result = service.findByUsername(parts[0]);
            // Unlike the password branch, failure here is judged by a non-null error rather than a
            // null account.
            if (result.error() != null) {
                requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_JSON_TYPE)
                        .entity(new MapValue("error", result.message())).build());
            } else {
                String scheme = requestContext.getUriInfo().getRequestUri().getScheme();
                AuthUser user = createAuthUser(result.get());
                LOG.info("Setting customSecurityContext");
                requestContext.setSecurityContext(new AuthSecurityContext(user, scheme));    
                requestContext.setProperty("user", result.get());
            }
        }
    }
    
    /**
     * Wraps the account's single role in a one-element list for the security context.
     */
    private AuthUser createAuthUser(UserAccount account) {
        AuthUser user = new AuthUser();
        user.setId(account.getId());
        user.setUsername(account.getUsername());
        user.setRole(Arrays.asList(new String[]{account.getRole()}));
        return user;
    }
}
