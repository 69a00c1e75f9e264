/*
 * Exercises the shared in-process server over HTTP. Pages must show the texts held in
 * site-content.json, an unknown path must answer the error page, and files under assets must be
 * served while views under www are not. startServer runs once before the tests, and
 * TestServer.start starts the server only on its first call in the JVM, so these tests share one
 * server and database with the other test classes.
 */
package com.sylatro.webjar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PagesTest {

    @BeforeAll
    static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    void pagesShowTheSiteContentDocument() throws Exception {
        // Reads the same site-content.json from the working directory that the server renders, so
        // the expected texts follow that file instead of being written here.
        JsonNode site = new ObjectMapper().readTree(new File("site-content.json"));

        TestServer.Reply docs = TestServer.get("/docs");
        assertEquals(200, docs.status);
        assertTrue(docs.body.contains(site.at("/docs/title").asText()));
        assertTrue(docs.body.contains(site.at("/docs/content/text").asText()));

        TestServer.Reply api = TestServer.get("/api");
        assertEquals(200, api.status);
        assertTrue(api.body.contains(site.at("/api/title").asText()));
        assertTrue(api.body.contains(site.at("/api/content/text").asText()));

        TestServer.Reply contact = TestServer.get("/contact");
        assertEquals(200, contact.status);
        assertTrue(contact.body.contains(site.at("/contactUs/email").asText()));
        assertTrue(contact.body.contains(site.at("/contactUs/phone").asText()));
        // Each topic must appear as its own list item; if the topics array is empty or missing,
        // this loop checks nothing.
        for (JsonNode topic : site.at("/contactUs/topics")) {
            assertTrue(contact.body.contains("<li>" + topic.asText() + "</li>"));
        }
    }

    @Test
    void unknownPathAnswersTheErrorPage() throws Exception {
        // The Referer header sent here is what the error page must show on its From line.
        TestServer.Reply reply = TestServer.get("/nothing", "Referer", "http://localhost/docs");

        assertEquals(404, reply.status);
        assertTrue(reply.body.contains("Path: /nothing"));
        assertTrue(reply.body.contains("HTTP 404 Not Found"));
        assertTrue(reply.body.contains("From: http://localhost/docs"));
    }

    @Test
    void assetsAreServedAndViewsAreNot() throws Exception {
        Path assets = Paths.get("assets");
        Files.createDirectories(assets);
        // Writes the asset into the working directory's assets folder at run time, so the test
        // needs no shipped asset; an existing hello.txt is overwritten.
        Files.write(assets.resolve("hello.txt"), "hello asset".getBytes(StandardCharsets.UTF_8));

        TestServer.Reply asset = TestServer.get("/hello.txt");
        assertEquals(200, asset.status);
        assertEquals("hello asset", asset.body);

        TestServer.Reply view = TestServer.get("/www/docs.twig");
        assertEquals(404, view.status);
        // Besides the 404, the body must hold no template markup, so the view's source text is not
        // sent to the client.
        assertFalse(view.body.contains("{{"));
    }
}
