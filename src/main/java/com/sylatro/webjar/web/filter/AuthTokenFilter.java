/*
 * Carries the auth token between the HTTP session, cookies and the rest of the filter chain.
 * Before the chain runs, it looks for a token in the session and then in the request cookies.
 * Whatever it finds is stored as a request attribute for later code, such as UserAccountFactory.
 * After the chain returns, it looks for a new token in the response header of the same name or in
 * the Set-Cookie header. If one turns up, it is saved in the session and sent back as a cookie.
 */
package com.sylatro.webjar.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthTokenFilter implements Filter {

    /**
     * Serves as the session attribute, request attribute, response header and cookie name at once,
     * and the other classes here use the same literal, so all these lookups must stay in step.
     */
    private static final String AUTHORIZATION_TOKEN = "Basics-Authorization-Token";

    public static final Logger LOG = LoggerFactory.getLogger(AuthTokenFilter.class);
    
    protected FilterConfig fConfig; 

    @Override
    public void init(FilterConfig fConfig) throws ServletException {
        this.fConfig = fConfig;
    }

    @Override
    public void destroy() { }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        
        HttpServletRequest httpRequest = (HttpServletRequest)request;
        HttpServletResponse httpResponse = (HttpServletResponse)response;
        
        // check for session attribute and read assigned cookie ...
        String authToken = (String)httpRequest.getSession().getAttribute(AUTHORIZATION_TOKEN);
        LOG.info("path: {} -> retrieved authToken from session", httpRequest.getPathInfo());
        
        // getSession() above creates a session when none exists, so the session lookup itself
        // cannot fail on a missing session. Cookies are read only when the session holds no token
        // or an empty one.
        if (StringUtils.isEmpty(authToken)) {
            Cookie[] cookies = httpRequest.getCookies();
            if (cookies != null) {
                for (Cookie cookie : cookies) { 
                    // Any cookie whose name contains the token name matches, not only an exact
                    // match, and the first such cookie wins.
                    if (cookie.getName().contains(AUTHORIZATION_TOKEN)) {
                        authToken = cookie.getValue();
                        LOG.info("path: {} -> retrieved authToken from cookies", httpRequest.getPathInfo());
                        break;
                    }
                }
            }
        }
            
        // By the servlet rules a null value removes the attribute, so downstream readers see null
        // either way when no token was found.
        request.setAttribute(AUTHORIZATION_TOKEN, authToken);    
        chain.doFilter(request, response);

        // check for response header ... with new token
        authToken = httpResponse.getHeader(AUTHORIZATION_TOKEN);
        if (authToken == null) {
            // getHeader returns only the first Set-Cookie value. Splitting it on ';' and matching
            // the name= prefix pulls out the token, e.g. 'Basics-Authorization-Token=abc;Path=/'
            // yields 'abc'.
            String cookiesHeader = httpResponse.getHeader("Set-Cookie");
            if (cookiesHeader != null) {
                for (String cookie : cookiesHeader.split(";")) {
                    if (cookie.startsWith(AUTHORIZATION_TOKEN + "=")) {
                        authToken = cookie.substring((AUTHORIZATION_TOKEN + "=").length());
                        break;
                    }
                }
            }
        }
            
        if (authToken != null) {
            // The token is cached in the session so the session lookup at the top of this method
            // finds it on the next request.
            httpRequest.getSession(true).setAttribute(AUTHORIZATION_TOKEN, authToken);
            LOG.info("path: {} -> setting authToken in session", httpRequest.getPathInfo());

            httpResponse.addCookie(new Cookie(AUTHORIZATION_TOKEN, authToken));    
            LOG.info("path: {} -> adding authToken to cookies", httpRequest.getPathInfo());
        }
    }
}
