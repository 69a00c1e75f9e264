/*
 * Reads endpoint definitions from a classpath JSON resource with Jackson's streaming parser, then
 * fills each endpoint's unset fields from a template entry. parseEndpoints walks the tokens by
 * hand, counting open objects and switching between two modes, so the object under "template" and
 * each object in the "endpoints" array become Endpoint maps appended in file order.
 * prepareEndpoints runs parsing and then mergeEndpoints with entry 0 as the template, so the
 * template has to come before the endpoints in the file. main runs that chain on a fixed resource
 * path and logs the result as JSON.
 */
package com.sylatro.webjar.web.rest;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylatro.webjar.service.util.SimpleJson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointsLoader {

  private static final Logger log = LoggerFactory.getLogger(EndpointsLoader.class);

  /**
   * Classpath resource path that prepareEndpoints parses; setJsonFile changes it for the next
   * prepareEndpoints call.
   */
  private String jsonFile;

  public EndpointsLoader(String jsonFile) { this.jsonFile = jsonFile; }

  public String getJsonFile() { return jsonFile; }

  public void setJsonFile(String jsonFile) { this.jsonFile = jsonFile; }

  /**
   * Reads only the file argument, not jsonFile, and returns Endpoint maps in the order their
   * objects close. Only the field names tested below are read; other scalar fields are passed
   * over. Any IOException, Jackson parse errors included, is logged and rethrown unchecked.
   */
  public List<Endpoint> parseEndpoints(String file) {
    // A name without a leading "/" resolves against this class's package; try-with-resources
    // closes the stream on every exit.
    try (InputStream stream = getClass().getResourceAsStream(file)) {
      JsonFactory jfactory = new JsonFactory();
      JsonParser jParser = jfactory.createParser(stream);
      List<Endpoint> endpoints = new LinkedList<>();
      log.trace(String.format("%d, %s, %s%n", jParser.getCurrentTokenId(), jParser.getCurrentToken(),
          jParser.getCurrentValue()));
      // parsingTemplate stays set from the "template" field to the close of its object,
      // parsingEndpoints from the "endpoints" field to the close of its array; field values are
      // only stored while one of them is set.
      Boolean parsingTemplate = false;
      Boolean parsingEndpoints = false;
      // Scratch list shared by the access, pathParams and queryParams branches; each copies it
      // into a new array and clears it, so no values carry over to the next field.
      List<String> array = new ArrayList<>();
      // Counts open objects including the root, so only the root's closing brace ends the loop:
      // root { 1, template { 2, its } 1, an endpoint { 2, its } 1, root } 0.
      int objectDepth = 0;
      Endpoint info = null;

      while (jParser.nextToken() != JsonToken.END_OBJECT || objectDepth > 0) {
        // On a closing token the parser reports the name from the enclosing context, e.g.
        // "template" at the template's closing brace and "endpoints" at the array's closing
        // bracket, which is why the branches below also test the token type.
        String fieldname = jParser.getCurrentName();

        log.trace(String.format("%d, %s, %s, %s%n", jParser.getCurrentTokenId(), jParser.getCurrentToken(),
            jParser.getCurrentValue(), jParser.getText()));

        // The template's opening brace never reaches this check because its branch consumes and
        // counts it; the root and the array's element objects are counted here.
        if (jParser.getCurrentToken() == JsonToken.START_OBJECT) {
          objectDepth++;
          log.trace("object depth -> {}", objectDepth);
        }

        if (jParser.getCurrentToken() == JsonToken.END_OBJECT) {
          objectDepth--;
          log.trace("object depth -> {}", objectDepth);
          // exit the loop, since we're at the end of the json tree
          if (objectDepth == 0) {
            break;
          }
        }

        // The END_OBJECT test keeps the template's own closing brace, which still carries the name
        // "template", from starting a new template.
        if ("template".equals(fieldname) && jParser.getCurrentToken() != JsonToken.END_OBJECT) {
          parsingTemplate = true;
          info = new Endpoint();
          jParser.nextToken();
          if (jParser.getCurrentToken() == JsonToken.START_OBJECT) {
            objectDepth++;
            log.trace("object depth -> {}", objectDepth);
          }

          log.trace(String.format("%d, %s, %s, %s%n", jParser.getCurrentTokenId(), jParser.getCurrentToken(),
              jParser.getCurrentValue(), jParser.getText()));
        } else if ("endpoints".equals(fieldname) && jParser.getCurrentToken() != JsonToken.END_ARRAY) {
          // nextToken lands on START_ARRAY, so each element's opening brace is counted by the
          // depth check at the top of the loop.
          parsingEndpoints = true;
          info = new Endpoint();
          jParser.nextToken();
          log.trace(String.format("%d, %s, %s, %s%n", jParser.getCurrentTokenId(), jParser.getCurrentToken(),
              jParser.getCurrentValue(), jParser.getText()));
        } else if (parsingTemplate && jParser.getCurrentToken() == JsonToken.END_OBJECT) {
          // The template is appended when its object closes, which ends template mode.
          parsingTemplate = false;
          endpoints.add(info);
          info = null;
        } else if (parsingEndpoints && jParser.getCurrentToken() == JsonToken.END_OBJECT) {
          // Each element object is appended when it closes, and a fresh Endpoint is started for
          // the next element.
          endpoints.add(info);
          info = new Endpoint();
        } else if ("endpoints".equals(fieldname) && jParser.getCurrentToken() == JsonToken.END_ARRAY) {
          // The array's closing bracket still carries the name "endpoints", which ends endpoint
          // mode.
          parsingEndpoints = false;
          
        } else if (parsingTemplate || parsingEndpoints) {
          // Each recognized name steps onto its value token and stores it, leaving the parser
          // there so the next iteration reaches the following field name.
          if ("id".equals(fieldname)) {
            jParser.nextToken();
            String parsedValue = jParser.getText();
            // parseLong on the token text accepts both 7 and "7"; non-numeric text throws
            // NumberFormatException, which the IOException handler does not catch.
            info.id(Long.parseLong(parsedValue));
            log.trace("parsed id #{}", parsedValue);

          } else if ("name".equals(fieldname)) {
            jParser.nextToken();
            String parsedValue = jParser.getText();
            info.name(parsedValue);

          } else if ("protocol".equals(fieldname)) {
            jParser.nextToken();
            String parsedValue = jParser.getText();
            info.protocol(parsedValue);

          } else if ("descr".equals(fieldname)) {
            jParser.nextToken();
            String parsedValue = jParser.getText();
            info.descr(parsedValue);

          } else if ("resource".equals(fieldname)) {
            jParser.nextToken();
            String parsedValue = jParser.getText();
            info.resource(parsedValue);

          } else if ("access".equals(fieldname)) {
            // Steps onto START_ARRAY, then takes each element's text until END_ARRAY, e.g.
            // ["admin", 3] gives {"admin", "3"} and [] a zero-length array; pathParams and
            // queryParams work the same way.
            jParser.nextToken();
            log.trace(String.format("%d, %s, %s, %s%n", jParser.getCurrentTokenId(), jParser.getCurrentToken(),
                jParser.getCurrentValue(), jParser.getText()));
            while (jParser.nextToken() != JsonToken.END_ARRAY) {
              String parsedValue = jParser.getText();
              array.add(parsedValue);
              log.trace("added to {} list value {}", "access", parsedValue);
            }
            log.trace(String.format("%d, %s, %s, %s%n", jParser.getCurrentTokenId(), jParser.getCurrentToken(),
                jParser.getCurrentValue(), jParser.getText()));
            info.access(array.toArray(new String[array.size()]));
            array.clear();

          } else if ("method".equals(fieldname)) {
            jParser.nextToken();
            String parsedValue = jParser.getText();
            info.method(parsedValue);

          } else if ("path".equals(fieldname)) {
            jParser.nextToken();
            String parsedValue = jParser.getText();
            info.path(parsedValue);

          } else if ("pathParams".equals(fieldname)) {
            jParser.nextToken();
            log.trace(String.format("%d, %s, %s, %s%n", jParser.getCurrentTokenId(), jParser.getCurrentToken(),
                jParser.getCurrentValue(), jParser.getText()));
            while (jParser.nextToken() != JsonToken.END_ARRAY) {
              String parsedValue = jParser.getText();
              array.add(parsedValue);
              log.trace("added to {} list value {}", "pathParams", parsedValue);
            }
            log.trace(String.format("%d, %s, %s, %s%n", jParser.getCurrentTokenId(), jParser.getCurrentToken(),
                jParser.getCurrentValue(), jParser.getText()));
            info.pathParams(array.toArray(new String[array.size()]));
            array.clear();

          } else if ("query".equals(fieldname)) {
            jParser.nextToken();
            String parsedValue = jParser.getText();
            info.query(parsedValue);

          } else if ("queryParams".equals(fieldname)) {
            jParser.nextToken();
            log.trace(String.format("%d, %s, %s, %s%n", jParser.getCurrentTokenId(), jParser.getCurrentToken(),
                jParser.getCurrentValue(), jParser.getText()));
            while (jParser.nextToken() != JsonToken.END_ARRAY) {
              String parsedValue = jParser.getText();
              array.add(parsedValue);
              log.trace(String.format("added to %s list value %s%n", "queryParams", parsedValue));
            }
            log.trace(String.format("%d, %s, %s, %s%n", jParser.getCurrentTokenId(), jParser.getCurrentToken(),
                jParser.getCurrentValue(), jParser.getText()));
            info.queryParams(array.toArray(new String[array.size()]));
            array.clear();

          } else if ("produces".equals(fieldname)) {
            jParser.nextToken();
            String parsedValue = jParser.getText();
            info.produces(parsedValue);

          } else if ("consumes".equals(fieldname)) {
            jParser.nextToken();
            String parsedValue = jParser.getText();
            info.consumes(parsedValue);

          } else if ("headers".equals(fieldname)) {
            jParser.nextToken();
            log.trace(String.format("%d, %s, %s, %s%n", jParser.getCurrentTokenId(), jParser.getCurrentToken(),
                jParser.getCurrentValue(), jParser.getText()));
            Map<String, String[]> headers = new HashMap<>();
            while (jParser.nextToken() != JsonToken.END_ARRAY) {
              String parsedValue = jParser.getText();
              log.trace("added to {} list value {}", "headers", parsedValue);

              // header entries are written as key=value or key:value
              int index = parsedValue.indexOf("=");
              if (index < 0) {
                index = parsedValue.indexOf(":");
              }
              // Example: ["Accept=text/html", "X-A:1", "X-A:2", "Flag"] gives Accept
              // {"text/html"}, X-A {"1", "2"} and Flag {}. Since "=" is searched first, "X-B:a=b"
              // splits into key "X-B:a" and value "b".
              String[] splitKeyValue = index < 0 ? new String[] {parsedValue}
                  : new String[] {parsedValue.substring(0, index), parsedValue.substring(index + 1)};
              String key = splitKeyValue[0];
              // A repeated key grows its array by one, so its values keep file order.
              if (headers.keySet().contains(key)) {
                String[] existingValue = headers.get(key);
                String[] newValue = new String[existingValue.length + 1];
                System.arraycopy(existingValue, 0, newValue, 0, existingValue.length);
                newValue[newValue.length - 1] = splitKeyValue[1];
                headers.put(key, newValue);
              } else {
                String[] newValue = (splitKeyValue.length > 1) ? new String[] {splitKeyValue[1]} : new String[0];
                headers.put(key, newValue);
              }
            }
            log.trace(String.format("%d, %s, %s, %s%n", jParser.getCurrentTokenId(), jParser.getCurrentToken(),
                jParser.getCurrentValue(), jParser.getText()));
            info.headers(headers);

          } else if ("entity".equals(fieldname)) {
            jParser.nextToken();
            String parsedValue = jParser.getText();
            info.entity(parsedValue);

          } else if ("response".equals(fieldname)) {
            jParser.nextToken();
            String parsedValue = jParser.getText();
            info.response(parsedValue);

          } else if ("status".equals(fieldname)) {
            jParser.nextToken();
            // getIntValue needs a JSON number; a quoted "200" raises a parse error that reaches
            // the IOException handler.
            int parsedValue = jParser.getIntValue();
            info.status(parsedValue);

          } else if ("url".equals(fieldname)) {
            jParser.nextToken();
            String parsedValue = jParser.getText();
            info.url(parsedValue);

          } else if ("envs".equals(fieldname)) {
            jParser.nextToken();
            log.trace(String.format("%d, %s, %s, %s%n", jParser.getCurrentTokenId(), jParser.getCurrentToken(),
                jParser.getCurrentValue(), jParser.getText()));
            Map<String, String> entries = new HashMap<>();
            while (jParser.nextToken() != JsonToken.END_ARRAY) {
              String parsedValue = jParser.getText();
              log.trace(String.format("added to %s list value %s%n", "envs", parsedValue));
              // Split on the first "=", so "K=a=b" stores "a=b" and "K=" stores "". An entry
              // without "=" throws ArrayIndexOutOfBoundsException. A later duplicate key replaces
              // the earlier one with a warning.
              String[] splitKeyValue = parsedValue.split("=", 2);
              String key = splitKeyValue[0];
              if (entries.keySet().contains(key)) {
                String existingValue = entries.get(key);
                String newValue = splitKeyValue[1];
                log.warn("overwriting value of '{}' from '{}' to '{}'", key, existingValue, newValue);
                entries.put(key, newValue);
              } else {
                String newValue = splitKeyValue[1];
                entries.put(key, newValue);
              }
            }
            log.trace(String.format("%d, %s, %s, %s%n", jParser.getCurrentTokenId(), jParser.getCurrentToken(),
                jParser.getCurrentValue(), jParser.getText()));
            info.envs(entries);

          } else if ("execute".equals(fieldname)) {
            jParser.nextToken();
            // getBooleanValue accepts only JSON true or false; any other token raises a parse
            // error that reaches the IOException handler.
            Boolean parsedValue = jParser.getBooleanValue();
            info.execute(parsedValue);
          }
        }
      }
      jParser.close();
      return endpoints;
    } catch (IOException e) {
      log.error("Unable to parse json from specified file", e);
      // Callers of prepareEndpoints get a RuntimeException whose cause is the IOException, not a
      // checked exception.
      throw new RuntimeException(e);
    }
  }

  /**
   * Fills gaps in each endpoint in place from the template and returns the same list. A text field
   * counts as unset when null or blank, status when below 100, access when null or zero-length.
   */
  public static List<Endpoint> mergeEndpoints(Endpoint template, List<Endpoint> endpoints) {
    for (Endpoint endp : endpoints) {
      String urlValue = endp.url();
      if (isNotEmpty(urlValue)) {
        // A url not starting with "http" is read as a key into the endpoint's own envs: url "BASE"
        // with envs mapping BASE to a value starting with "http" takes that value. A missing envs,
        // a missing key or a non-http value falls back to the template url.
        if (!urlValue.matches("^http.*")) {
          // try to set the url by envs entry (if provided)
          Map<String, String> envs = endp.envs();
          String resolvedUrl = envs != null ? envs.get(urlValue) : null;
          if (resolvedUrl != null && resolvedUrl.matches("^http.*")) {
            endp.url(resolvedUrl);
          } else {
            endp.url(template.url());
          }
        }
      } else {
        endp.url(template.url());
      }
      
      if (isEmpty(endp.method())) {
        endp.method(template.method());
      }
      if (isEmpty(endp.protocol())) {
        endp.protocol(template.protocol());
      }
      if (isEmpty(endp.path())) {
        endp.path(template.path());
      }
      if (isEmpty(endp.entity())) {
        endp.entity(template.entity());
      }
      if (isEmpty(endp.response())) {
        endp.response(template.response());
      }
      if (endp.status() < 100) {
        endp.status(template.status());
      }
      if (isEmpty(endp.consumes())) {
        endp.consumes(template.consumes());
      }
      if (isEmpty(endp.produces())) {
        endp.produces(template.produces());
      }
      // name, descr, resource, query, pathParams, queryParams, headers, envs, execute and id are
      // never taken from the template.
      if (endp.access() == null || endp.access().length == 0) {
        endp.access(template.access());
      }

    }
    return endpoints;
  }

  /**
   * mergeEndpoints gets a subList view, so the returned list leaves out the template; with zero or
   * one parsed entry the list comes back unmerged, template included.
   */
  public List<Endpoint> prepareEndpoints() {
    List<Endpoint> endpoints = parseEndpoints(getJsonFile());
    // the first parsed entry is the template for the remaining endpoints
    return endpoints.size() > 1 ?
        mergeEndpoints(endpoints.get(0), endpoints.subList(1, endpoints.size())) : endpoints;
  }

  /**
   * Blank text counts as empty, e.g. "  " gives true, because trim drops the leading and trailing
   * spaces.
   */
  public static boolean isEmpty(String value) { return (value == null || value.trim().length() == 0); }

  public static boolean isNotEmpty(String value) { return (value != null && value.trim().length() > 0); }

  /**
   * Returns true when Jackson reads the text as a JSON tree and false when reading throws
   * IOException.
   */
  public static boolean isJSONValid(String jsonInString) {
    try {
      final ObjectMapper mapper = new ObjectMapper();
      mapper.readTree(jsonInString);
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Parses and merges the fixed resource, then logs the merged list at info level.
   */
  public static void main(String... args) {
    final String ENDPOINTS_FILE = "/rest/webjar-endpoints.json";
    EndpointsLoader client = new EndpointsLoader(ENDPOINTS_FILE);

    log.info(SimpleJson.toJson(client.prepareEndpoints()));
  }
}
