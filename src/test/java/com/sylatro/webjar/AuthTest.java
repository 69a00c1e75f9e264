package com.sylatro.webjar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylatro.webjar.service.util.UserTokenGen;

import java.lang.reflect.Field;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AuthTest {

    private static final String TOKEN = "Basics-Authorization-Token";

    @BeforeAll
    static void startServer() throws Exception {
        TestServer.start();
    }

    private static String tokenOf(TestServer.Reply reply) {
        String cookies = reply.header("Set-Cookie");
        assertNotNull(cookies, "no Set-Cookie");
        for (String cookie : cookies.split("\n")) {
            if (cookie.startsWith(TOKEN + "=")) {
                return cookie.substring(TOKEN.length() + 1).split(";")[0];
            }
        }
        throw new AssertionError("no token cookie in " + cookies);
    }

    private static TestServer.Reply signIn(String path, String username) throws Exception {
        return TestServer.get(path, "Basics-Authorization-Request", "sign-in",
                "Basics-Authorization-User-Id", username);
    }

    @Test
    void serviceSignsInByHeadersAndGetsATokenCookie() throws Exception {
        TestServer.Reply reply = signIn("/guarded/user", TestServer.ADMIN);

        assertEquals(200, reply.status);
        assertEquals("admin admin=true secure=false", reply.body);
        String[] parts = UserTokenGen.getInstance().decrypt(tokenOf(reply));
        assertEquals(TestServer.ADMIN, parts[0]);
    }

    @Test
    void unknownUserIsRefusedByHeadersAndByToken() throws Exception {
        assertEquals(401, signIn("/guarded/user", "nobody").status);

        String token = UserTokenGen.getInstance().encrypt("nobody");
        TestServer.Reply reply = TestServer.get("/guarded/user", "Cookie", TOKEN + "=" + token);
        assertEquals(401, reply.status);
        assertTrue(reply.body.startsWith("{\"error\":"), reply.body);
    }

    @Test
    void requestChecksDenyRedirectAndReadTheToken() throws Exception {
        TestServer.Reply denied = TestServer.get("/guarded/denied");
        assertEquals(403, denied.status);
        assertEquals("{\"error\":\"Access blocked for all users !!\"}", denied.body);

        TestServer.Reply anonymous = TestServer.get("/guarded/user");
        assertEquals(303, anonymous.status);
        assertTrue(anonymous.header("Location").endsWith("/admin/login"));

        String token = UserTokenGen.getInstance().encrypt(TestServer.ADMIN);
        TestServer.Reply signedIn = TestServer.get("/guarded/user", "Cookie", TOKEN + "=" + token);
        assertEquals(200, signedIn.status);
        assertEquals("admin admin=true secure=false", signedIn.body);
    }

    @Test
    void unreadableCookieComesBackDeleted() throws Exception {
        TestServer.Reply reply = TestServer.get("/docs", "Cookie", TOKEN + "=not-a-token");

        assertEquals(200, reply.status);
        assertTrue(reply.header("Set-Cookie").contains(TOKEN + "=deleted;Path=/;Expires=Thu, 01-Jan-1970"));
    }

    @Test
    void tokenBetweenTenAndTwentyMinutesOldIsRenewed() throws Exception {
        Field field = UserTokenGen.class.getDeclaredField("encryptor");
        field.setAccessible(true);
        StandardPBEStringEncryptor encryptor = (StandardPBEStringEncryptor) field.get(UserTokenGen.getInstance());
        long fifteenMinutesAgo = System.currentTimeMillis() - 15 * 60 * 1000L;
        String old = encryptor.encrypt(TestServer.ADMIN + "|" + fifteenMinutesAgo);

        TestServer.Reply reply = TestServer.get("/docs", "Cookie", TOKEN + "=" + old);

        assertEquals(200, reply.status);
        String renewed = tokenOf(reply);
        assertNotEquals(old, renewed);
        String[] parts = UserTokenGen.getInstance().decrypt(renewed);
        assertEquals(TestServer.ADMIN, parts[0]);
        assertTrue(Long.parseLong(parts[1]) > fifteenMinutesAgo);
    }

    @Test
    void signedInAccountIsInjected() throws Exception {
        String token = UserTokenGen.getInstance().encrypt(TestServer.ADMIN);

        TestServer.Reply reply = TestServer.get("/guarded/account", "Cookie", TOKEN + "=" + token);

        assertEquals(200, reply.status);
        assertEquals(TestServer.ADMIN, reply.body);
    }

    @Test
    void logoutExpiresTheCookieAndRedirectsToLogin() throws Exception {
        String token = UserTokenGen.getInstance().encrypt(TestServer.ADMIN);

        TestServer.Reply reply = TestServer.get("/admin/logout", "Cookie", TOKEN + "=" + token);

        assertEquals(302, reply.status);
        assertTrue(reply.header("Location").endsWith("/admin/login"));
        assertTrue(reply.header("Set-Cookie").contains(TOKEN + "=;Path=/;Expires=Thu, 01-Jan-1970"));
    }
}
