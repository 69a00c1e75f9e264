/*
 * Adds cross-origin headers to every JAX-RS response, allowing any origin and the listed methods.
 */
package com.sylatro.webjar.web.provider;

import com.sylatro.webjar.web.util.WebConstants;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

/**
 * Lets pages of other origins call this server, with the sign-in headers among those allowed.
 */
@Provider
public class CORSResponseFilter implements ContainerResponseFilter, WebConstants {

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
        MultivaluedMap<String, Object> headers = responseContext.getHeaders();
        headers.add("Access-Control-Allow-Origin", "*");
        headers.add("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS, HEAD");
        // Browsers send custom headers across origins only when the preflight answer lists them,
        // so the three sign-in header names from WebConstants appear here beside the standard
        // ones.
        headers.add("Access-Control-Allow-Headers", "Origin, Content-Type, Accept, Authorization, "
                + AUTHORIZATION_TOKEN + ", " + AUTHORIZATION_REQUEST + ", " + AUTHORIZATION_USER_ID);
    }
}
