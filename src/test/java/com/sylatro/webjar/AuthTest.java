/*
 * Runs the sign-in flow end to end over HTTP against a TestServer started once before all tests.
 * Requests carry either the sign-in headers or a token cookie, and the tests check status, body,
 * Location and Set-Cookie. Tokens are made and read with UserTokenGen.getInstance(), whose key is
 * drawn once per process, so decrypting the server's cookies here relies on the server sharing
 * this process.
 */
package com.sylatro.webjar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylatro.webjar.service.util.UserTokenGen;

import java.lang.reflect.Field;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AuthTest {

    /**
     * The cookie name the server is expected to use for the token.
     */
    private static final String TOKEN = "Basics-Authorization-Token";

    @BeforeAll
    static void startServer() throws Exception {
        TestServer.start();
    }

    private static String tokenOf(TestServer.Reply reply) {
        String cookies = reply.header("Set-Cookie");
        assertNotNull(cookies, "no Set-Cookie");
        // Several cookies are taken as one per line; for "Basics-Authorization-Token=abc;Path=/"
        // the value returned is "abc", the text between "=" and the first ";".
        for (String cookie : cookies.split("\n")) {
            if (cookie.startsWith(TOKEN + "=")) {
                return cookie.substring(TOKEN.length() + 1).split(";")[0];
            }
        }
        throw new AssertionError("no token cookie in " + cookies);
    }

    private static TestServer.Reply signIn(String path, String username, String password) throws Exception {
        // The password travels in Basics-Authorization-Request and the username in
        // Basics-Authorization-User-Id, given to TestServer.get as header name and value pairs.
        return TestServer.get(path, "Basics-Authorization-Request", password,
                "Basics-Authorization-User-Id", username);
    }

    @Test
    void serviceSignsInByHeadersAndGetsATokenCookie() throws Exception {
        TestServer.Reply reply = signIn("/guarded/user", TestServer.ADMIN, TestServer.ADMIN_PASSWORD);

        assertEquals(200, reply.status);
        assertEquals("admin admin=true secure=false", reply.body);
        String[] parts = UserTokenGen.getInstance().decrypt(tokenOf(reply));
        assertEquals(TestServer.ADMIN, parts[0]);
    }

    @Test
    void wrongPasswordIsRefusedAndGetsNoToken() throws Exception {
        TestServer.Reply refused = signIn("/guarded/user", TestServer.ADMIN, "not-the-password");
        assertEquals(401, refused.status);
        assertEquals("{\"error\":\"Password does not match\"}", refused.body);

        TestServer.Reply open = signIn("/docs", TestServer.ADMIN, "not-the-password");
        assertEquals(200, open.status);
        // String.valueOf turns a missing Set-Cookie header into "null", so the check also holds
        // when no cookie is set at all.
        assertFalse(String.valueOf(open.header("Set-Cookie")).contains(TOKEN));
    }

    @Test
    void unknownUserIsRefusedByHeadersAndByToken() throws Exception {
        assertEquals(401, signIn("/guarded/user", "nobody", "any").status);

        // This token decrypts, so the 401 comes from the account lookup failing, not from the
        // token itself.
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

        // A cookie that fails to decrypt is treated like no sign-in and redirected with 303, not
        // refused with 401.
        TestServer.Reply unreadable = TestServer.get("/guarded/user", "Cookie", TOKEN + "=not-a-token");
        assertEquals(303, unreadable.status);
        assertTrue(unreadable.header("Location").endsWith("/admin/login"));

        String token = UserTokenGen.getInstance().encrypt(TestServer.ADMIN);
        TestServer.Reply signedIn = TestServer.get("/guarded/user", "Cookie", TOKEN + "=" + token);
        assertEquals(200, signedIn.status);
        assertEquals("admin admin=true secure=false", signedIn.body);
    }

    @Test
    void unreadableCookieComesBackDeleted() throws Exception {
        TestServer.Reply reply = TestServer.get("/docs", "Cookie", TOKEN + "=not-a-token");

        assertEquals(200, reply.status);
        // An unreadable cookie is overwritten with the value "deleted", unlike logout, which
        // writes an empty value.
        assertTrue(reply.header("Set-Cookie").contains(TOKEN + "=deleted;Path=/;Expires=Thu, 01-Jan-1970"));
    }

    /** A token issued minutes ago, made with UserTokenGen's own encryptor. */
    private static String tokenOfMinutesAgo(int minutes) throws Exception {
        // Reads UserTokenGen's private encryptor by reflection so the test can forge a token with
        // a backdated time under the same key; renaming that field breaks these tests.
        Field field = UserTokenGen.class.getDeclaredField("encryptor");
        field.setAccessible(true);
        StandardPBEStringEncryptor encryptor = (StandardPBEStringEncryptor) field.get(UserTokenGen.getInstance());
        // Mirrors UserTokenGen.encrypt's "username|millis" text; the long factor keeps the
        // arithmetic in long, e.g. 30 minutes gives 1,800,000 ms subtracted.
        return encryptor.encrypt(TestServer.ADMIN + "|" + (System.currentTimeMillis() - minutes * 60 * 1000L));
    }

    @Test
    void tokenOlderThanTwentyMinutesIsSentToLogin() throws Exception {
        TestServer.Reply reply = TestServer.get("/guarded/user", "Cookie", TOKEN + "=" + tokenOfMinutesAgo(30));

        assertEquals(303, reply.status);
        assertTrue(reply.header("Location").endsWith("/admin/login"));
    }

    @Test
    void tokenBetweenTenAndTwentyMinutesOldIsRenewed() throws Exception {
        long fifteenMinutesAgo = System.currentTimeMillis() - 15 * 60 * 1000L;
        // The old token's time is at or just after fifteenMinutesAgo, since it is computed a
        // moment later.
        String old = tokenOfMinutesAgo(15);

        TestServer.Reply reply = TestServer.get("/docs", "Cookie", TOKEN + "=" + old);

        assertEquals(200, reply.status);
        String renewed = tokenOf(reply);
        assertNotEquals(old, renewed);
        String[] parts = UserTokenGen.getInstance().decrypt(renewed);
        assertEquals(TestServer.ADMIN, parts[0]);
        // The renewed token's time is near now, about 15 minutes past the mark, so the check fails
        // if the old time were copied over.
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

        // 302 comes from LogoutFilter's sendRedirect, while the auth checks above redirect with
        // 303.
        assertEquals(302, reply.status);
        assertTrue(reply.header("Location").endsWith("/admin/login"));
        assertTrue(reply.header("Set-Cookie").contains(TOKEN + "=;Path=/;Expires=Thu, 01-Jan-1970"));
    }
}
