/*
 * Tests the endpoint definitions read from JSON resources. EndpointsLoader fills each entry from a
 * template, and BasicsService.fetchEndpoints must give the same names and urls in the same order.
 * GetRequestHandler sends a GET request for an endpoint to the test server, together with the
 * endpoint's headers and accepted type. WebjarClient.main runs with System.out captured so that
 * its printed lines can be checked.
 */
package com.sylatro.webjar;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylatro.webjar.service.api.BasicsService;
import com.sylatro.webjar.web.rest.Endpoint;
import com.sylatro.webjar.web.rest.EndpointsLoader;
import com.sylatro.webjar.web.rest.GetRequestHandler;
import com.sylatro.webjar.web.rest.WebjarClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

class EndpointsTest {

    /**
     * Resource path of the shipped endpoint definitions, used by two tests.
     */
    private static final String SHIPPED = "/rest/webjar-endpoints.json";

    @Test
    void loaderAndServiceGiveTheMergedEndpoints() throws Exception {
        // The server is needed because fetchEndpoints goes through the service.
        BasicsService service = TestServer.start();

        List<Endpoint> loaded = new EndpointsLoader(SHIPPED).prepareEndpoints();
        List<Endpoint> fetched = service.fetchEndpoints(SHIPPED).get();

        // Four endpoints are shipped. They are compared index by index, so the service must keep
        // the loader's order.
        assertEquals(4, loaded.size());
        assertEquals(loaded.size(), fetched.size());
        for (int i = 0; i < loaded.size(); i++) {
            assertEquals(loaded.get(i).name(), fetched.get(i).name());
            assertEquals(loaded.get(i).url(), fetched.get(i).url());
        }
        Endpoint docs = loaded.get(0);
        assertEquals("/docs", docs.path());
        assertEquals("GET", docs.method());
        assertEquals("http://localhost:8081", docs.url());
        assertEquals(200, docs.status());
        // Each header name maps to an array of values.
        assertArrayEquals(new String[] { "text/html" }, docs.headers().get("Accept"));
        // main runs with no arguments; the check is only that it completes without throwing.
        EndpointsLoader.main();
    }

    @Test
    void mergeFillsFromTheTemplateAndResolvesEnvs() {
        // Entry 0 takes every field from the template. Entry 1 has a url of its own, entry 2 falls
        // back to the template url, and entry 3 keeps its own url, method, path, status and access
        // over the template's.
        List<Endpoint> endpoints = new EndpointsLoader("/rest/rules-endpoints.json").prepareEndpoints();

        Endpoint filled = endpoints.get(0);
        assertEquals("http://template.example", filled.url());
        assertEquals("GET", filled.method());
        assertEquals("HTTP/1.1", filled.protocol());
        assertEquals("/t", filled.path());
        assertEquals("none", filled.entity());
        assertEquals("page", filled.response());
        assertEquals(200, filled.status());
        assertEquals("text/html", filled.consumes());
        assertEquals("text/plain", filled.produces());
        assertArrayEquals(new String[] { "all" }, filled.access());

        assertEquals("http://site.example", endpoints.get(1).url());
        assertEquals("http://template.example", endpoints.get(2).url());

        Endpoint own = endpoints.get(3);
        assertEquals("http://own.example", own.url());
        assertEquals("POST", own.method());
        assertEquals("/own", own.path());
        assertEquals(201, own.status());
        assertArrayEquals(new String[] { "admin" }, own.access());
    }

    @Test
    void repeatedHeaderKeysCollectTheirValues() {
        Endpoint headers = new EndpointsLoader("/rest/rules-endpoints.json").prepareEndpoints().get(4);

        // A header name repeated in the entry collects its values in order, a then b, while a name
        // given once yields a one-element array.
        assertArrayEquals(new String[] { "a", "b" }, headers.headers().get("Accept"));
        assertArrayEquals(new String[] { "v" }, headers.headers().get("X-Key"));
    }

    @Test
    void getRequestHandlerSendsTheEndpointsHeaders() throws Exception {
        TestServer.start();
        Endpoint docs = new EndpointsLoader(SHIPPED).prepareEndpoints().get(0);
        // The url is pointed at the test server, so the GET request for the shipped path is served
        // locally.
        docs.url(TestServer.url(""));

        Response page = new GetRequestHandler().handle(docs);
        assertEquals(200, page.getStatus());
        assertTrue(page.readEntity(String.class).contains("Documentation"));

        Endpoint echo = new Endpoint(docs);
        echo.path("/guarded/echo");
        echo.consumes("text/plain");
        Map<String, String[]> headers = new HashMap<>();
        // The two values of X-Echo come back as one body joined by a comma, "one,two".
        headers.put("X-Echo", new String[] { "one", "two" });
        echo.headers(headers);
        Response echoed = new GetRequestHandler().handle(echo);
        assertEquals("one,two", echoed.readEntity(String.class));

        // the accepted type from consumes goes out beside the endpoint's own headers
        echo.consumes("application/json");
        // 406 is HTTP Not Acceptable.
        assertEquals(406, new GetRequestHandler().handle(echo).getStatus());
    }

    @Test
    void clientMainPrintsEachAnswerOrError() {
        // System.out is swapped to capture what main prints. The finally block restores it even
        // when main throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            WebjarClient.main();
        } finally {
            System.setOut(stdout);
        }

        // The output is trimmed and split into lines; the last two lines are the ones checked.
        String[] lines = new String(printed.toByteArray(), StandardCharsets.UTF_8).trim().split("\n");
        // the TLS requests fail without truststore_client and keystore_client in the working directory
        assertTrue(lines[lines.length - 1].startsWith("error -> "));
        assertTrue(lines[lines.length - 2].startsWith("error -> "));
    }
}
