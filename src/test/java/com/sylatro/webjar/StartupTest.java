/*
 * Checks the server's start sequence in separate processes, and the admin account that the
 * in-process server's first start creates. The first test runs four starts in one prepared
 * directory, in order: a first start that prompts and sets up, a second that skips setup, one that
 * cannot bind its port, and a forced setup that fails. Each step depends on the files the earlier
 * ones left behind.
 */
package com.sylatro.webjar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylatro.webjar.entity.Result;
import com.sylatro.webjar.entity.UserAccount;
import com.sylatro.webjar.service.api.BasicsService;
import com.sylatro.webjar.service.util.PasswordUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jasypt.util.password.BasicPasswordEncryptor;
import org.jasypt.util.password.StrongPasswordEncryptor;
import org.junit.jupiter.api.Test;

class StartupTest {

    @Test
    void firstStartSetsUpAndSecondStartSkipsSetup() throws Exception {
        Path dir = ServerProcess.prepare("start-test");

        // The typed password answers the first-start prompt, which the child prints to its log.
        try (ServerProcess first = ServerProcess.start(dir, "typed-secret\n")) {
            assertTrue(first.output().contains("Enter password"));
            TestServer.Reply docs = TestServer.fetch(new java.net.URL("http://localhost:" + first.port + "/docs"));
            assertEquals(200, docs.status);
            assertTrue(docs.body.contains("Documentation"));
        }
        // After the first start, the config on disk is marked initialized and the SQLite file
        // exists in the working directory.
        String config = new String(Files.readAllBytes(dir.resolve("app-config.properties")), StandardCharsets.UTF_8);
        assertTrue(config.contains("app.initialized=true"));
        assertTrue(Files.exists(dir.resolve("webjar.db")));

        // With empty stdin, the second start must still come up, without prompting, since setup
        // already ran.
        try (ServerProcess second = ServerProcess.start(dir, "")) {
            TestServer.Reply docs = TestServer.fetch(new java.net.URL("http://localhost:" + second.port + "/docs"));
            assertEquals(200, docs.status);
            assertFalse(second.output().contains("Enter password"));

            // a start whose server cannot listen ends with an error status
            assertEquals(1, ServerProcess.exitStatus(dir, "", "-Dport=" + second.port));
        }

        // a setup whose admin cannot be registered (the address is taken) stops uninitialized
        Files.write(dir.resolve("app-config.properties"),
                "app.initialized=false\napp.admin.username=other\n".getBytes(StandardCharsets.UTF_8));
        // Exit status 1 and a flag still false show that the failed setup is not recorded as done.
        assertEquals(1, ServerProcess.exitStatus(dir, "other-secret\n"));
        config = new String(Files.readAllBytes(dir.resolve("app-config.properties")), StandardCharsets.UTF_8);
        assertTrue(config.contains("app.initialized=false"));
    }

    @Test
    void adminSignsInWithThePasswordTypedAtFirstStart() throws Exception {
        BasicsService service = TestServer.start();

        // The in-process server's first start registered this admin with the password TestServer
        // fed on stdin, with role admin and status active.
        Result<UserAccount> admin = service.findAccount(TestServer.ADMIN, TestServer.ADMIN_PASSWORD);
        assertNotNull(admin.get());
        assertEquals("admin", admin.get().getRole());
        assertEquals("active", admin.get().getStatus());

        Result<UserAccount> wrong = service.findAccount(TestServer.ADMIN, "not-the-password");
        assertEquals("Password does not match", wrong.message());

        // passwords are hashed with salted SHA-256; hashes of the earlier MD5 form still verify
        assertTrue(new StrongPasswordEncryptor().checkPassword("pw", PasswordUtil.hashPassword("pw")));
        assertTrue(PasswordUtil.verifyPassword("pw", new BasicPasswordEncryptor().encryptPassword("pw")));
    }
}
