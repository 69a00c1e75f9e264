package com.sylatro.webjar.web.rest;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.Response;

/**
 * Invokes HTTP GET
 */
public class GetRequestHandler implements RequestHandler<Response> {

  /**
   * A new client is built per call. The request targets url plus path, and consumes is sent as the
   * accepted response type.
   */
  @Override
  public Response handle(Endpoint endpoint) throws Exception {
    // Create the Client
    Client client = WebjarClient.createClient();

    WebTarget webTarget = client.target(endpoint.url()).path(endpoint.path());
    Invocation.Builder invocationBuilder = webTarget.request(endpoint.consumes());
    // each header key may carry several values
    MultivaluedHashMap<String, Object> headers = new MultivaluedHashMap<>();
    endpoint.headers().forEach((key, values) -> headers.addAll(key, (Object[]) values));
    invocationBuilder.headers(headers);

    Response response = invocationBuilder.get();

    // The caller owns the Response and must close it.
    return response;
  }

}
