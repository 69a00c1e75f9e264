/*
 * Offers JAX-RS endpoints under /guarded covering each access case: @DenyAll, no annotation, and
 * @PermitAll. /user reports what the SecurityContext holds, and /account reports what the injected
 * UserAccount provider gives.
 */
package com.sylatro.webjar.web.resource;

import com.sylatro.webjar.entity.UserAccount;

import java.util.List;

import javax.annotation.security.DenyAll;
import javax.annotation.security.PermitAll;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.SecurityContext;

/**
 * A test resource, found by WebjarRestConfig's package scan, whose methods lack @PermitAll so that
 * AuthRequestFilter checks them.
 */
@Path("/guarded")
public class GuardedResource {

  @Inject
  private Provider<UserAccount> account;

  @GET
  @Path("/denied")
  @DenyAll
  public String denied() {
    return "denied";
  }

  @GET
  @Path("/user")
  @Produces(MediaType.TEXT_PLAIN)
  public String user(@Context SecurityContext security) {
    // Shows the principal name, the admin role check and whether the request was secure, so a test
    // can read what was put on the context.
    return security.getUserPrincipal().getName() + " admin=" + security.isUserInRole("admin")
        + " secure=" + security.isSecure();
  }

  @GET
  @Path("/account")
  @Produces(MediaType.TEXT_PLAIN)
  @PermitAll
  public String account() {
    return account.get().getUsername();
  }

  @GET
  @Path("/echo")
  @Produces(MediaType.TEXT_PLAIN)
  @PermitAll
  public String echo(@Context HttpHeaders headers) {
    List<String> values = headers.getRequestHeader("X-Echo");
    // Several X-Echo values are joined with commas.
    return String.join(",", values);
  }
}
