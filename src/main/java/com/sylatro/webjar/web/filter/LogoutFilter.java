/*
 * Ends a sign-in at the servlet level and never passes the request on down the chain, so the
 * response is always the redirect to the login page.
 */
package com.sylatro.webjar.web.filter;

import com.sylatro.webjar.web.util.WebConstants;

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
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Signs out: drops the token from the session, expires its cookie and sends the browser to the
 * login page.
 */
public class LogoutFilter implements Filter, WebConstants {

    public static final Logger LOG = LoggerFactory.getLogger(LogoutFilter.class);

    @Override
    public void init(FilterConfig fConfig) throws ServletException { }

    @Override
    public void destroy() { }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        HttpServletRequest httpRequest = (HttpServletRequest)request;
        HttpServletResponse httpResponse = (HttpServletResponse)response;

        // false keeps an anonymous visitor from getting a new session just to be signed out.
        HttpSession session = httpRequest.getSession(false);
        if (session != null) {
            session.removeAttribute(AUTHORIZATION_TOKEN);
        }

        // The replacement cookie keeps the token cookie's name and path "/" so the browser
        // overwrites it, and max age 0 asks the browser to drop it at once, which AuthTest sees as
        // an expiry in 1970.
        Cookie cookie = new Cookie(AUTHORIZATION_TOKEN, "");
        cookie.setPath("/");
        cookie.setMaxAge(0);
        httpResponse.addCookie(cookie);

        LOG.info("path: {} -> signed out", httpRequest.getPathInfo());
        // sendRedirect answers 302, and the path starts at the server root, not at the context
        // path.
        httpResponse.sendRedirect("/admin/login");
    }
}
