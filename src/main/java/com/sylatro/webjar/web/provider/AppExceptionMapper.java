/*
 * Turns each WebApplicationException into a rendered /admin/errors page that keeps the exception's
 * HTTP status. The status, message, request path and referring page are passed to the template.
 */
package com.sylatro.webjar.web.provider;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.server.mvc.Viewable;
import org.jtwig.JtwigModel;

@Provider
public class AppExceptionMapper implements ExceptionMapper<WebApplicationException> {
    
    /**
     * Injected by the JAX-RS runtime so toResponse can read the path and headers of the failing
     * request.
     */
    @Context
    private HttpServletRequest request;

    @Override
    public Response toResponse(WebApplicationException exception) {
        
        Map<String, Object> context = new HashMap<>();
        context.put("status", exception.getResponse().getStatusInfo());
        context.put("message", exception.getMessage());
        context.put("path", request.getPathInfo());
        // Null when the client sent no Referer header.
        context.put("from", request.getHeader("Referer"));
        
        return Response.status(exception.getResponse().getStatusInfo())
                .entity(new Viewable("/admin/errors", JtwigModel.newModel(context))).build();
    }
}
