/*
 * Renews or clears the auth token cookie on successful responses. A token cookie aged between ten
 * and twenty minutes is re-encrypted for the same username and sent back. A cookie that cannot be
 * decrypted is overwritten with an expired one. An account signed in through the password headers
 * gets a fresh token cookie.
 */
package com.sylatro.webjar.web.provider;

import com.sylatro.webjar.entity.UserAccount;
import com.sylatro.webjar.service.util.UserTokenGen;
import com.sylatro.webjar.web.util.WebConstants;

import java.io.IOException;
import java.util.Calendar;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.NewCookie;

import org.jasypt.exceptions.EncryptionOperationNotPossibleException;

public class AuthResponseFilter implements ContainerResponseFilter, WebConstants {
    
    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {

        // Only 200 responses touch the cookie; errors and redirects leave it as it is.
        if (responseContext.getStatus() == 200) {
            String authToken = requestContext.getHeaderString("Basics-Authorization-Token");
            // A token sent as a header is never renewed here; only the cookie path is handled.
            if (authToken == null && requestContext.getCookies().get("Basics-Authorization-Token") != null) {
                authToken = requestContext.getCookies().get("Basics-Authorization-Token").getValue();
                if (authToken != null) {
                    try {
                        String[] parts = UserTokenGen.getInstance().decrypt(authToken);
                        Long span = Calendar.getInstance().getTimeInMillis() - Long.valueOf(parts[1]);
                        Long tenMin = (10 * 60 * 1000L);
                        // Both bounds are exclusive. At 15 minutes the span is 900,000, inside
                        // 600,000 to 1,200,000, so the token is renewed; under ten minutes nothing
                        // happens.
                        if (span > tenMin && span < 2L * tenMin) {
                            String newToken = UserTokenGen.getInstance().encrypt(parts[0]);
                            responseContext.getHeaders().add("Set-Cookie", new NewCookie("Basics-Authorization-Token", newToken));
                            // Returning skips the password sign-in block below, so this path adds
                            // at most one token cookie.
                            return;
                        }
                    } catch (EncryptionOperationNotPossibleException ex) {
                        // An expiry date in the past makes the browser drop the cookie.
                        responseContext.getHeaders().add("Set-Cookie", "Basics-Authorization-Token=deleted;Path=/;Expires=Thu, 01-Jan-1970 00:00:00 GMT");
                    }
                }
            }
        }
        // only for the account that AuthRequestFilter signed in
        if (responseContext.getStatus() == 200 && requestContext.getHeaderString("Basics-Authorization-Request") != null
                && requestContext.getProperty("user") instanceof UserAccount) {
            String newToken = UserTokenGen.getInstance().encrypt(((UserAccount) requestContext.getProperty("user")).getUsername());
            responseContext.getHeaders().add("Set-Cookie", new NewCookie("Basics-Authorization-Token", newToken));
        }
    }
}
