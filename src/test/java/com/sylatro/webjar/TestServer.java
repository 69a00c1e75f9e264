/*
 * Starts one server per test JVM on a daemon thread and gives tests helpers for HTTP requests,
 * free ports, waiting and file cleanup. start clears the database and document store, resets the
 * config to uninitialized and sets the port properties. It then feeds the admin password through
 * System.in, runs WebjarRunner.main and waits for the port. The port field both records that
 * startup ran and builds every URL, so url and get need start to have run first.
 */
package com.sylatro.webjar;

import com.sylatro.webjar.service.api.BasicsService;
import com.sylatro.webjar.web.config.WebjarRunner;
import com.sylatro.webjar.web.config.WebjarSpringContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/**
 * The server of the in-process tests, started once through WebjarRunner's own steps in the
 * working directory that the build lays out (target/work), with the admin password on stdin.
 */
public final class TestServer {

    public static final String ADMIN = "admin";
    public static final String ADMIN_PASSWORD = "admin-secret";

    /**
     * Zero until the first start; once nonzero it marks the server as started for the rest of the
     * JVM.
     */
    private static int port;

    private TestServer() { }

    /**
     * Synchronized so that concurrent callers start the server only once; later calls go straight
     * to the bean lookup.
     */
    public static synchronized BasicsService start() throws Exception {
        if (port == 0) {
            // a fresh database and document store, so that the first start's setup runs
            new File("webjar.db").delete();
            deleteTree(new File("data"));
            firstStart(Paths.get("."));
            port = freePort();
            // The server reads its ports from system properties, so they are set before main runs
            // in this JVM.
            System.setProperty("port", String.valueOf(port));
            System.setProperty("app.mail.port", String.valueOf(freePort()));
            // Replaces this JVM's standard input with the password line, which first-start setup
            // reads when it prompts.
            System.setIn(new ByteArrayInputStream((ADMIN_PASSWORD + "\n").getBytes(StandardCharsets.UTF_8)));
            Thread runner = new Thread(() -> WebjarRunner.main(new String[0]), "webjar-server");
            // A daemon thread does not keep the JVM alive, so the test run can end while the
            // server still runs.
            runner.setDaemon(true);
            runner.start();
            // Returns once something accepts connections on the port, or fails after the 90-second
            // deadline.
            awaitPort(port);
        }
        // Reads the bean from the Spring context held by WebjarSpringContext, which the runner
        // thread created.
        return WebjarSpringContext.getAnnotationConfigApplicationContext().getBean(BasicsService.class);
    }

    /** Sets app.initialized=false in dir, whatever a start in the checkout left there. */
    public static void firstStart(Path dir) throws IOException {
        Path config = dir.resolve("app-config.properties");
        String text = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
        // Only the exact text app.initialized=true is replaced; a config without it is written
        // back unchanged, and a missing file throws.
        Files.write(config, text.replace("app.initialized=true", "app.initialized=false").getBytes(StandardCharsets.UTF_8));
    }

    public static String url(String path) {
        return "http://localhost:" + port + path;
    }

    /** A GET of the test server's path; headers come as name, value pairs. */
    public static Reply get(String path, String... headers) throws IOException {
        return fetch(new URL(url(path)), headers);
    }

    public static Reply fetch(URL url, String... headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Redirects are reported, not followed, so tests can check a 302 and its Location.
        conn.setInstanceFollowRedirects(false);
        for (int i = 0; i < headers.length; i += 2) {
            // Headers are read in pairs, e.g. ("Referer", url) adds one header; an odd count
            // leaves the last name without a value and throws.
            conn.addRequestProperty(headers[i], headers[i + 1]);
        }
        int status = conn.getResponseCode();
        // For status 400 and above the body is on the error stream, which may be null; a null
        // stream gives an empty body.
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        return new Reply(status, conn.getHeaderFields(), in == null ? "" : read(in));
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies until read returns -1 at end of stream; the stream is closed afterwards.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static int freePort() throws IOException {
        // Binding to port 0 lets the system pick a free port; the socket is closed again at once
        // and the number is handed to the caller.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static void awaitPort(int port) throws InterruptedException {
        // Tries a 500 ms connect until the 90-second deadline, sleeping 200 ms after each failed
        // attempt.
        long deadline = System.currentTimeMillis() + 90_000;
        while (System.currentTimeMillis() < deadline) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("localhost", port), 500);
                return;
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
        throw new IllegalStateException("nothing listens on port " + port);
    }

    public static void deleteTree(File file) {
        // listFiles gives null for a plain file or a missing path, so recursion stops there.
        // delete then removes the file or the emptied directory, and does nothing for a missing
        // path.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    public static final class Reply {
        public final int status;
        public final Map<String, List<String>> headers;
        public final String body;

        Reply(int status, Map<String, List<String>> headers, String body) {
            this.status = status;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            // Several values of one header are joined with line breaks; an absent header gives
            // null.
            return values == null ? null : String.join("\n", values);
        }
    }
}
