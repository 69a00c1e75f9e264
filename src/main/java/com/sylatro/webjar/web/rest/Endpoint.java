/*
 * Holds one HTTP endpoint description as a string-keyed map, with a pair of same-named methods per
 * property: a no-argument reader and a one-argument writer that puts the value under a fixed key.
 * Readers return null for an absent key, except id, status and execute, which give 0, 0 and FALSE.
 * EndpointsLoader fills instances from JSON, and its merge step treats those null, blank or zero
 * results as unset and copies the template's value in.
 */
package com.sylatro.webjar.web.rest;

import java.util.HashMap;
import java.util.Map;

public class Endpoint extends HashMap<String, Object> {

  private static final long serialVersionUID = 1L;
 

  public Endpoint() { }
  
  /**
   * Copies the given map's entries, so an already parsed map can be read through the typed
   * accessors.
   */
  public Endpoint(Map<String, Object> entity) {
    super(entity);
  }

  /**
   * The document id is kept under "_id", apart from the numeric id under "id".
   */
  public String docId() { return get("_id") != null ? get("_id").toString() : null; }

  public void docId(String docId) { put("_id", docId); }

  /**
   * Parses the stored value's text, so both a stored Long and a string such as "42" give 42L;
   * non-numeric text throws NumberFormatException.
   */
  public long id() {
    return get("id") != null ? Long.parseLong(get("id").toString()) : 0L;
  }
  public void id(long id) { put("id", id); }

  public String name() { return get("name") != null ? get("name").toString() : null; }

  public void name(String name) { put("name", name); }

  public String protocol() { return get("protocol") != null ? get("protocol").toString() : null; }

  public void protocol(String protocol) { put("protocol", protocol); }

  public String descr() { return get("descr") != null ? get("descr").toString() : null; }

  public void descr(String descr) { put("descr", descr); }

  public String url() { return get("url") != null ? get("url").toString() : null; }

  public void url(String url) { put("url", url); }

  public String resource() { return get("resource") != null ? get("resource").toString() : null; }

  public void resource(String resource) { put("resource", resource); }

  /**
   * The stored value must itself be a String[]; a List under this key throws ClassCastException
   * here, and the same holds for pathParams and queryParams.
   */
  public String[] access() { return get("access") != null ? (String[]) get("access") : null; }

  public void access(String[] access) { put("access", access); }

  public String method() { return get("method") != null ? get("method").toString() : null; }

  public void method(String method) { put("method", method); }

  public String path() { return get("path") != null ? get("path").toString() : null; }

  public void path(String path) { put("path", path); }

  public String[] pathParams() { return get("pathParams") != null ? (String[]) get("pathParams") : null; }

  public void pathParams(String[] pathParams) { put("pathParams", pathParams); }

  public String query() { return get("query") != null ? get("query").toString() : null; }

  public void query(String query) { put("query", query); }

  public String[] queryParams() {
    return get("queryParams") != null ? (String[]) get("queryParams") : null;
  }

  public void queryParams(String[] queryParams) { put("queryParams", queryParams); }

  public String consumes() { return get("consumes") != null ? get("consumes").toString() : null; }

  public void consumes(String consumes) { put("consumes", consumes); }

  public String produces() { return get("produces") != null ? get("produces").toString() : null; }

  public void produces(String produces) { put("produces", produces); }

  @SuppressWarnings("unchecked")
  public Map<String, String[]> headers() {
    // The cast is unchecked, so wrong key or value types only fail where an entry is used; envs
    // behaves the same way.
    return get("headers") != null ? (Map<String, String[]>) get("headers") : null;
  }

  public void headers(Map<String, String[]> headers) { put("headers", headers); }

  public String entity() { return get("entity") != null ? get("entity").toString() : null; }

  public void entity(String entity) { put("entity", entity); }

  public String response() { return get("response") != null ? get("response").toString() : null; }

  public void response(String response) { put("response", response); }

  public int status() {
    // A missing status gives 0, which mergeEndpoints treats as unset because it is below 100.
    return get("status") != null ? Integer.parseInt(get("status").toString()) : 0;
  }

  public void status(int status) { put("status", status); }

  @SuppressWarnings("unchecked")
  public Map<String, String> envs() {
    return get("envs") != null ? (Map<String, String>) get("envs") : null;
  }

  public void envs(Map<String, String> envs) { put("envs", envs); }
  
  public Boolean execute() {
    // Boolean.valueOf gives TRUE only for the text "true" in any letter case; a missing key or any
    // other text gives FALSE.
    return get("execute") != null ? Boolean.valueOf(get("execute").toString()) : Boolean.FALSE;
  }

  public void execute(Boolean execute) { put("execute", execute); }
  
}
