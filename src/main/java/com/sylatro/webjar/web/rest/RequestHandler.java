package com.sylatro.webjar.web.rest;

/**
 * Defines contract for abstract request handlers.
 *
 * @param <T> the type of the handling result
 */
public interface RequestHandler<T> {

  /**
   * Called once per endpoint. Any exception is left for the caller to handle.
   */
  T handle(Endpoint endpoint) throws Exception;

}
