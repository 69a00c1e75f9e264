/*
 * Drives BasicsService directly, taking the bean from the shared in-process server, and checks
 * each entity type through create, find, update and delete. It also checks the messages and errors
 * a Result carries on failure. All tests share one service and one database, which
 * TestServer.start made fresh on its first start in the JVM. State persists between tests, so a
 * test that counts rows, such as mediaLifecycle, relies on no other test leaving such rows behind.
 */
package com.sylatro.webjar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylatro.webjar.entity.Category;
import com.sylatro.webjar.entity.Media;
import com.sylatro.webjar.entity.Result;
import com.sylatro.webjar.entity.Subscriber;
import com.sylatro.webjar.entity.UserAccount;
import com.sylatro.webjar.service.api.BasicsService;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** BasicsService over the SQLite tables: accounts, categories, media and subscribers. */
class SqlServiceTest {

    private static BasicsService service;

    @BeforeAll
    static void startServer() throws Exception {
        // Starts the server if needed and keeps its BasicsService bean for every test in the
        // class.
        service = TestServer.start();
    }

    @Test
    void accountLifecycle() {
        UserAccount account = new UserAccount();
        account.setUsername("jdoe");
        account.setEmailAddr("jdoe@mail.example");
        account.setFirstName("John");
        account.setLastName("Doe");
        account.setPassword("first-pass");
        // registerAccount returns the stored account with its generated id, which must be
        // positive.
        long id = service.registerAccount(account).get().getId();
        assertTrue(id > 0);

        UserAccount signedIn = service.findAccount("jdoe", "first-pass").get();
        // Signing in with the plain password works, while the returned account holds a different,
        // hashed password value.
        assertNotEquals("first-pass", signedIn.getPassword());
        assertEquals("jdoe", service.findAccount(id).get().getUsername());
        // findByUsername gives the account without its password, whereas findAccount(username,
        // password) gives the hash.
        assertNull(service.findByUsername("jdoe").get().getPassword());
        assertEquals(id, service.findByEmailAddr("jdoe@mail.example").get().getId());

        // Role, status and last name are changed on a copy freshly read by id and then written
        // back with updateUserInfo.
        UserAccount info = service.findAccount(id).get();
        info.setRole("editor");
        info.setStatus("active");
        info.setLastName("Roe");
        assertNotNull(service.updateUserInfo(info).get());
        UserAccount updated = service.findByUsername("jdoe").get();
        assertEquals("editor", updated.getRole());
        assertEquals("Roe", updated.getLastName());

        // resetPassword takes the new plain password on the account; afterwards only the new one
        // signs in, and the old one gives the mismatch message.
        updated.setPassword("second-pass");
        assertNotNull(service.resetPassword(updated).get());
        assertNotNull(service.findAccount("jdoe", "second-pass").get());
        assertEquals("Password does not match", service.findAccount("jdoe", "first-pass").message());

        // deleteAccount reports the count of removed rows, and a later find by id gives no
        // account.
        assertEquals(1, service.deleteAccount(id).get());
        assertNull(service.findAccount(id).get());
    }

    /**
     * A miss does not throw: the Result holds no value, but it does hold both a message and an
     * error.
     */
    @Test
    void unknownUsernameGivesMessageAndError() {
        Result<UserAccount> result = service.findByUsername("nobody");

        assertNull(result.get());
        assertNotNull(result.message());
        assertNotNull(result.error());
        assertNotNull(service.findAccount("nobody", "any").error());
    }

    @Test
    void categoryLifecycle() {
        Category category = new Category();
        category.setName("news");
        long id = service.createCategory(category).get().getId();

        assertEquals("news", service.findCategory(id).get().getName());
        assertTrue(service.retrieveCategories().get().stream().anyMatch(c -> c.getId() == id));

        category.setName("events");
        // updateCategory's own Result is not checked; the change is observed through findCategory.
        service.updateCategory(category);
        assertEquals("events", service.findCategory(id).get().getName());

        assertEquals(1, service.deleteCategory(id).get());
        // After deletion, findCategory reports an error rather than just an empty value.
        assertNotNull(service.findCategory(id).error());
    }

    @Test
    void mediaLifecycle() {
        Media media = new Media();
        media.setFileName("logo.png");
        media.setFilePath("/media/logo.png");
        media.setFileType("image/png");
        media.setFileSize(2048);
        long id = service.createMedia(media).get().getId();
        assertTrue(id > 0);

        Media found = service.findMedia(id).get();
        assertEquals("logo.png", found.getFileName());
        assertEquals(2048, found.getFileSize());
        assertNotNull(found.getCreatedTs());
        // Exactly one media row must exist, so this relies on no other test keeping media in the
        // shared database.
        assertEquals(1, service.retrieveMedia().get().size());

        found.setFileName("banner.png");
        found.setFilePath("/media/banner.png");
        found.setFileTag("header");
        // Only name, path and tag change, and the type read back must stay image/png, so the
        // update keeps the fields it received from the find.
        service.updateMedia(found);
        Media updated = service.findMedia(id).get();
        assertEquals("banner.png", updated.getFileName());
        assertEquals("/media/banner.png", updated.getFilePath());
        assertEquals("header", updated.getFileTag());
        assertEquals("image/png", updated.getFileType());

        assertEquals(1, service.deleteMedia(id).get());
        assertNotNull(service.findMedia(id).error());
        // With no rows left, retrieveMedia gives null, not an empty list, along with the message
        // below; deleting the same id again fails with its own message.
        List<Media> none = service.retrieveMedia().get();
        assertNull(none);
        assertEquals("no media found", service.retrieveMedia().message());
        assertEquals("failed to delete media", service.deleteMedia(id).message());
    }

    @Test
    void subscriberLifecycle() {
        String email = "reader@mail.example";
        // A new subscriber starts with release_updates switched on and a creation timestamp.
        assertNotNull(service.createSubscriber(email).get());

        Subscriber found = service.findSubscriber(email).get();
        assertTrue(found.getStatus().get("release_updates"));
        assertNotNull(found.getCreatedTs());

        // toggleSubscriptions takes a map of column name to flag and reports how many rows
        // changed, here one.
        assertEquals(1, service.toggleSubscriptions(email,
                Collections.singletonMap("release_updates", false)).get());
        assertFalse(service.findSubscriber(email).get().getStatus().get("release_updates"));
    }

    @Test
    void toggleRefusesUnknownEmailAndNonColumnKeys() {
        // An address without a subscriber changes no row and gives this message.
        assertEquals("failed to update subscriber", service.toggleSubscriptions("nobody@mail.example",
                Collections.singletonMap("release_updates", true)).message());

        // A key that is not a column name is refused: the Result holds an IllegalArgumentException
        // and no count.
        Result<Integer> refused = service.toggleSubscriptions("reader@mail.example",
                Collections.singletonMap("release_updates=1 --", true));
        assertNull(refused.get());
        assertTrue(refused.error() instanceof IllegalArgumentException);
    }
}
