package com.sylatro.webjar.web.rest;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

/**
 * Invokes HTTP GET
 */
public class GetRequestHandler implements RequestHandler<Response> {

  /** One client serves every call, so no call leaves a client of its own open. */
  private static final Client client = WebjarClient.createClient();

  /**
   * The request targets url plus path, and consumes is sent as the accepted response type.
   */
  @Override
  public Response handle(Endpoint endpoint) throws Exception {

    WebTarget webTarget = client.target(endpoint.url()).path(endpoint.path());
    Invocation.Builder invocationBuilder = webTarget.request(endpoint.consumes());
    // each header key may carry several values; they are added to the accepted type
    endpoint.headers().forEach((key, values) -> {
      for (String value : values) {
        invocationBuilder.header(key, value);
      }
    });

    // The caller owns the Response and must close it.
    return invocationBuilder.get();
  }

}
