/*
 * Covers features that need special setups: a separate server process with TLS, the cross-origin
 * headers on the in-process server, and the managed-properties MBean. The HTTPS test builds its
 * own working directory and key store, then talks to a child process started by ServerProcess. The
 * other two tests call TestServer.start, which starts the shared server only if no earlier test
 * did. They then go through its HTTP port or this JVM's platform MBean server.
 */
package com.sylatro.webjar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;

/** HTTPS, the CORS headers and the managed-properties MBean. */
class ServerFeaturesTest {

    @Test
    void httpsListensAndPlainHttpIsRedirected() throws Exception {
        // A fresh target/https-test directory with app.initialized=false, so the child runs its
        // first-start setup and reads the admin password from stdin.
        Path dir = ServerProcess.prepare("https-test");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process made = new ProcessBuilder(keytool, "-genkeypair", "-alias", "webjar", "-keyalg", "RSA",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "JKS",
                "-keystore", "keystore.jks", "-storepass", "changeit", "-keypass", "changeit")
                .directory(dir.toFile()).inheritIO().start();
        // keytool must exit with 0, or the server below would start without a key store.
        assertEquals(0, made.waitFor());
        int httpsPort = TestServer.freePort();

        // The keystore path is relative, so it resolves against the child's working directory, the
        // same one keytool wrote into; "secret" answers the first-start password prompt.
        try (ServerProcess server = ServerProcess.start(dir, "secret\n", "-DhttpsEnable=true",
                "-DhttpsPort=" + httpsPort, "-DkeystorePath=keystore.jks",
                "-DkeystorePassword=changeit", "-DkeymanagerPassword=changeit")) {
            // Jetty opens the TLS connector after the plain one
            TestServer.awaitPort(httpsPort);
            // Trusts exactly the generated certificate: the key store is loaded as a trust store,
            // and the SSLContext gets no key managers and the default random source.
            KeyStore trusted = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(dir.resolve("keystore.jks").toFile())) {
                trusted.load(in, "changeit".toCharArray());
            }
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, trust.getTrustManagers(), null);

            // fetch does not follow redirects, so the 302 is seen and its Location must keep path
            // and query, e.g. /api?lang=en on httpsPort.
            TestServer.Reply plain = TestServer.fetch(new URL("http://localhost:" + server.port + "/api?lang=en"));
            assertEquals(302, plain.status);
            assertEquals("https://localhost:" + httpsPort + "/api?lang=en", plain.header("Location"));

            HttpsURLConnection conn = (HttpsURLConnection) new URL("https://localhost:" + httpsPort + "/docs").openConnection();
            // Without this socket factory the connection would use the JVM's default trust store,
            // which does not hold the generated certificate.
            conn.setSSLSocketFactory(ssl.getSocketFactory());
            assertEquals(200, conn.getResponseCode());
            assertTrue(TestServer.read(conn.getInputStream()).contains("Documentation"));
            // the redirected request never went on to render the page
            assertFalse(server.output().contains("Ignoring extra content"));
        }
    }

    @Test
    void responsesCarryTheCorsHeaders() throws Exception {
        // Starts the shared server only if no earlier test did; TestServer.get and TestServer.url
        // need its port.
        TestServer.start();

        TestServer.Reply reply = TestServer.get("/docs");

        assertEquals("*", reply.header("Access-Control-Allow-Origin"));
        assertTrue(reply.header("Access-Control-Allow-Methods").contains("GET"));
        assertTrue(reply.header("Access-Control-Allow-Headers").contains("Basics-Authorization-Token"));
        assertTrue(reply.header("Access-Control-Allow-Headers").contains("Basics-Authorization-User-Id"));

        // An OPTIONS request with the custom headers; the reply must list GET in Allow and still
        // carry the allow-origin header.
        HttpURLConnection options = (HttpURLConnection) new URL(TestServer.url("/api")).openConnection();
        options.setRequestMethod("OPTIONS");
        options.setRequestProperty("Accept", "*/*");
        options.setRequestProperty("Basics-Authorization-Request", TestServer.ADMIN_PASSWORD);
        options.setRequestProperty("Basics-Authorization-User-Id", TestServer.ADMIN);
        assertEquals(200, options.getResponseCode());
        assertTrue(options.getHeaderField("Allow").contains("GET"));
        assertEquals("*", options.getHeaderField("Access-Control-Allow-Origin"));
    }

    @Test
    void managedPropertiesWorkOverJmx() throws Exception {
        TestServer.start();
        // The server runs in this JVM, so its MBean is reached directly on the platform MBean
        // server under this name.
        MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("com.sylatro.webjar:type=ManagedProperties");
        // The temp file is created in the working directory, and its path is passed to the MBean
        // as given.
        Path file = Files.createTempFile(Paths.get("."), "managed", ".properties");
        Files.write(file, "greeting=hello\n".getBytes(StandardCharsets.UTF_8));
        // JMX picks the operation by name and this parameter-type signature, so the String[] of
        // paths is wrapped as a single Object argument.
        String[] signature = { String[].class.getName() };

        Properties loaded = (Properties) jmx.invoke(name, "getProprties",
                new Object[] { new String[] { file.toString() } }, signature);
        assertEquals("hello", loaded.getProperty("greeting"));
        assertEquals("hello", jmx.invoke(name, "getProperty", new Object[] { "greeting" },
                new String[] { String.class.getName() }));

        // After setProperty, getProperty must give the new value, so both operations work on the
        // same stored properties.
        jmx.invoke(name, "setProperty", new Object[] { "greeting", "bye" },
                new String[] { String.class.getName(), String.class.getName() });
        assertEquals("bye", jmx.invoke(name, "getProperty", new Object[] { "greeting" },
                new String[] { String.class.getName() }));

        // JMX wraps what the MBean throws, so the server's own message is looked for on the cause
        // and not on the thrown exception.
        Exception missing = assertThrows(Exception.class, () -> jmx.invoke(name, "getProprties",
                new Object[] { new String[] { "no-such.properties" } }, signature));
        assertTrue(String.valueOf(missing.getCause()).contains("could not locate menaged properties file"));
    }
}
