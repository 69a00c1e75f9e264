package com.sylatro.webjar.web.resource;

import com.sylatro.webjar.document.SiteContent;
import com.sylatro.webjar.entity.Result;
import com.sylatro.webjar.service.api.BasicsService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.security.PermitAll;
import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.mvc.Viewable;
import org.jtwig.JtwigModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Root-mounted resource whose pages are rendered as Jtwig views. Every page gets the same model:
 * the "site_content" document under the key "site".
 */
@Path("/")
public class JarredResource {

  private static final Logger LOG = LoggerFactory.getLogger(JarredResource.class);

  @Inject
  private BasicsService service;

  public JarredResource() {
  }

  /**
   * Renders the docs page.
   * Path: /docs
   * @return {@code <code>}Response{@code </code>} for the {@code <code>}Viewable{@code </code>} page
   */
  @GET
  @Path("/docs")
  @Produces(MediaType.TEXT_HTML)
  @PermitAll
  public Response docsView() {

    Map<String, Object> context = new HashMap<>();
    // The document is fetched again on each request, so content changes show up without a restart.
    // Templates read it as "site".
    Result<SiteContent> content = service.fetchSiteContent("site_content");
    context.put("site", content.get());

    LOG.info("responding with 'docs' page");
    // The view name matches the request path, so "/docs" renders the "/docs" template.
    return Response.ok(new Viewable("/docs", JtwigModel.newModel(context))).build();
  }

  /**
   * Renders the api page.
   * Path: /api
   * @return {@code <code>}Response{@code </code>} for the {@code <code>}Viewable{@code </code>} page
   */
  @GET
  @Path("/api")
  @Produces(MediaType.TEXT_HTML)
  @PermitAll
  public Response apiView() {

    Map<String, Object> context = new HashMap<>();
    Result<SiteContent> content = service.fetchSiteContent("site_content");
    context.put("site", content.get());

    LOG.info("responding with 'api' page");
    return Response.ok(new Viewable("/api", JtwigModel.newModel(context))).build();
  }

  /**
   * Renders the contact page.
   * Path: /contact
   * @return {@code <code>}Response{@code </code>} for the {@code <code>}Viewable{@code </code>} page
   */
  @GET
  @Path("/contact")
  @Produces(MediaType.TEXT_HTML)
  @PermitAll
  public Response contactView() {

    Map<String, Object> context = new HashMap<>();
    Result<SiteContent> content = service.fetchSiteContent("site_content");
    context.put("site", content.get());

    LOG.info("responding with 'contacts' page");
    return Response.ok(new Viewable("/contact", JtwigModel.newModel(context))).build();
  }


}
