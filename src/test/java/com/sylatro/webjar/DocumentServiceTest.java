/*
 * Tests BasicsService against the document store that TestServer starts. The tests create, search,
 * list, page, update, toggle and delete blogs, and check that nested comments get dotted ids that
 * are renumbered after a removal. They also read and patch the site and dyna content documents,
 * and maintain dyna table definitions and stored queries. NoSqlDao criteria queries and the
 * content cache beans are taken from the Spring context and checked directly. Each service call
 * returns a wrapper whose get() yields the value, which is null when nothing is found. All tests
 * share one service that is set once before any of them runs.
 */
package com.sylatro.webjar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylatro.webjar.dao.api.DynaContentDao;
import com.sylatro.webjar.dao.api.SiteContentDao;
import com.sylatro.webjar.dao.impl.NoSqlDao;
import com.sylatro.webjar.document.BlogDoc;
import com.sylatro.webjar.document.Comment;
import com.sylatro.webjar.document.CommentIdVisitor;
import com.sylatro.webjar.document.DynaContent;
import com.sylatro.webjar.document.MapDoc;
import com.sylatro.webjar.document.SiteContent;
import com.sylatro.webjar.document.TableDoc;
import com.sylatro.webjar.service.api.BasicsService;
import com.sylatro.webjar.web.bean.BlogSearch;
import com.sylatro.webjar.web.config.WebjarSpringContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

/** BasicsService over the Couchbase Lite database: blogs, comments, site and dyna content. */
class DocumentServiceTest {

    private static BasicsService service;

    @BeforeAll
    static void startServer() throws Exception {
        service = TestServer.start();
    }

    /**
     * Stores a new blog with the fixed author and the given category, and returns the stored copy,
     * which carries its document id.
     */
    private static BlogDoc blog(String title, String category) {
        BlogDoc blog = new BlogDoc(title, "jdoe");
        blog.category(category);
        return service.createBlog(blog).get();
    }

    /**
     * Keeps the order in which the service returned the blogs, for checks where that order
     * matters.
     */
    private static List<String> titles(List<BlogDoc> blogs) {
        return blogs.stream().map(BlogDoc::title).collect(Collectors.toList());
    }

    /**
     * Sorts the titles, for checks where the service's order is not part of the expectation.
     */
    private static List<String> sortedTitles(List<BlogDoc> blogs) {
        return blogs.stream().map(BlogDoc::title).sorted().collect(Collectors.toList());
    }

    @Test
    void blogLifecycle() {
        // Four blogs are created, two of them in the tech category. Only the first one is kept,
        // because its id drives the later lookups.
        BlogDoc first = blog("Spring notes", "tech");
        blog("Garden diary", "life");
        blog("Jetty tips", "tech");
        blog("Summer trip", "travel");
        assertNotNull(first.getDocId());
        assertEquals("Spring notes", service.uniqueBlog(first.getDocId()).get().title());
        assertEquals("jdoe", service.uniqueBlog(first.getDocId()).get().author().name());

        // a search first, then the listing: each blog appears once
        assertEquals(Arrays.asList("Garden diary"),
                titles(service.searchBlogsByCriteria(new BlogSearch("Garden", "")).get()));
        // Four assumes that the store holds no other blogs; the comments test deletes its own blog
        // when it ends.
        assertEquals(4, service.fetchBlogs().get().size());
        assertEquals(Arrays.asList("Jetty tips", "Spring notes"), sortedTitles(service.fetchBlogsByCategory("tech").get()));
        List<BlogDoc> all = service.fetchBlogs().get();
        assertEquals(4, all.size());
        // The set has as many titles as the list, so no blog is listed twice after the earlier
        // search.
        assertEquals(4, new HashSet<>(titles(all)).size());
        // The featured blogs are the listing without its first element: with four blogs, these are
        // indexes 1 to 3, which is three titles.
        assertEquals(titles(all.subList(1, 4)), titles(service.fetchFeaturedBlogs().get()));
        // Page arguments (1, 2) give the same titles as listing indexes 1 and 2, so the first
        // argument acts as an offset of one and the second as a count of two.
        assertEquals(titles(all.subList(1, 3)), titles(service.fetchBlogsByPage(1, 2).get()));

        // The stored copy is read again before the edit, so the update carries every stored field
        // along with the new title.
        BlogDoc stored = service.uniqueBlog(first.getDocId()).get();
        stored.title("Spring 5 notes");
        service.updateBlog(stored);
        assertEquals("Spring 5 notes", service.uniqueBlog(first.getDocId()).get().title());

        // A new blog starts unpublished. togglePublished returns the flipped blog, and the next
        // line shows the change was stored.
        assertFalse(stored.published());
        assertTrue(service.togglePublished(first.getDocId()).get().published());
        assertTrue(service.uniqueBlog(first.getDocId()).get().published());

        // deleteBlog reports one deleted document. A later lookup by the same id gives null rather
        // than an error.
        assertEquals(1, service.deleteBlog(first.getDocId()).get());
        assertEquals(3, service.fetchBlogs().get().size());
        assertNull(service.uniqueBlog(first.getDocId()).get());

        // a null criterion, and a blog without a category
        BlogDoc uncategorized = service.createBlog(new BlogDoc("Jetty on Java 17", "jdoe")).get();
        // A null category matches on the title alone, so both blogs whose titles contain Jetty are
        // found, including the one with no category.
        assertEquals(Arrays.asList("Jetty on Java 17", "Jetty tips"),
                sortedTitles(service.searchBlogsByCriteria(new BlogSearch("Jetty", null)).get()));
        // The blog without a category is left out of the tech listing.
        assertEquals(Arrays.asList("Jetty tips"), titles(service.fetchBlogsByCategory("tech").get()));
        // Only the uncategorized blog is removed; the three remaining blogs stay in the store.
        service.deleteBlog(uncategorized.getDocId());
    }

    private static Comment comment(String text) {
        Comment comment = new Comment();
        comment.content(text);
        return comment;
    }

    /**
     * Flattens a comment tree depth-first: each comment's id comes before the ids of its replies.
     * Every comment map must carry a comments list, possibly empty, because iterating a null list
     * throws.
     */
    private static List<String> ids(List<Map<String, Object>> comments) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> comment : comments) {
            ids.add((String) comment.get("_id"));
            ids.addAll(ids((List<Map<String, Object>>) comment.get("comments")));
        }
        return ids;
    }

    @Test
    void commentsAreNumberedStoredAndRenumbered() {
        BlogDoc blog = new BlogDoc("Comments", "jdoe");
        blog = service.createBlog(blog).get();
        // A null parent appends at the top level. Parent "2" nests under the second top-level
        // comment, and "2.1" nests under that comment's first reply.
        blog.insertComment(comment("a"), null);
        blog.insertComment(comment("b"), null);
        blog.insertComment(comment("b.a"), "2");
        blog.insertComment(comment("b.b"), "2");
        blog.insertComment(comment("b.a.a"), "2.1");
        service.updateBlog(blog);

        // Traced through the inserts: a=1, b=2, b.a=2.1, b.a.a=2.1.1, b.b=2.2. The depth-first
        // walk lists them as 1, 2, 2.1, 2.1.1, 2.2.
        BlogDoc stored = service.uniqueBlog(blog.getDocId()).get();
        assertEquals(Arrays.asList("1", "2", "2.1", "2.1.1", "2.2"), ids(stored.comments()));

        // Removing top-level comment 1 leaves the old ids in place. The visitor renumbers the tree
        // before the update: 2 becomes 1, 2.1 becomes 1.1, 2.1.1 becomes 1.1.1 and 2.2 becomes
        // 1.2.
        stored.comments().remove(0);
        stored.accept(new CommentIdVisitor());
        service.updateBlog(stored);
        assertEquals(Arrays.asList("1", "1.1", "1.1.1", "1.2"),
                ids(service.uniqueBlog(blog.getDocId()).get().comments()));
        // Deleting the blog keeps the blog count that blogLifecycle relies on.
        service.deleteBlog(blog.getDocId());
    }

    /** The first start created site_content and dyna_content from the shipped JSON files. */
    @Test
    void siteContentIsReadAndUpdated() {
        SiteContent site = service.fetchSiteContent("site_content").get();
        assertEquals("Documentation", ((Map<String, Object>) site.get("docs")).get("title"));

        // A new top-level key is added to the fetched document, and updateSiteProperty writes that
        // document back.
        site.put("news", Collections.singletonMap("title", "News"));
        service.updateSiteProperty(site);
        assertEquals("News", ((Map<String, Object>) service.fetchSiteContent("site_content").get().get("news")).get("title"));

        Map<String, Object> about = new HashMap<>();
        about.put("title", "About us");
        // updateSiteContent sets one named property of the document with the given id. The next
        // lines show the aboutUs accessor reading it, with the earlier news key kept.
        service.updateSiteContent("site_content", "aboutUs", about);
        SiteContent updated = service.fetchSiteContent("site_content").get();
        assertEquals("About us", updated.aboutUs().title());
        assertEquals("News", ((Map<String, Object>) updated.get("news")).get("title"));
    }

    @Test
    void dynaContentPropertiesAndPages() {
        DynaContent dyna = service.fetchDynaContent("dyna_content").get();
        assertNotNull(dyna.get("tables"));

        // updateDynaProperty sets one top-level key of the named dyna document.
        service.updateDynaProperty("dyna_content", "settings", Collections.singletonMap("theme", "dark"));
        assertEquals("dark", ((Map<String, Object>) service.fetchDynaContent("dyna_content").get().get("settings")).get("theme"));

        // Pages are written with no document id. The later checks find them in the pages map of
        // the dyna_content document, and deleteDynaPage removes the key again.
        service.updateDynaPage("home", Collections.singletonMap("title", "Home"));
        assertEquals("Home", service.fetchDynaContent("dyna_content").get().page("home").title());
        service.deleteDynaPage("home");
        assertFalse(((Map<String, Object>) service.fetchDynaContent("dyna_content").get().get("pages")).containsKey("home"));
    }

    @Test
    void dynaTables() {
        // A table definition maps each column name to its settings map. createDynaTable records it
        // under the table name.
        TableDoc notes = new TableDoc("doc_notes");
        notes.addColumn("title", Collections.singletonMap("type", "text"));
        service.createDynaTable(notes);
        assertTrue(service.retrieveDynaTables().get().containsKey("doc_notes"));
        assertEquals("text", service.retrieveDynaTable("doc_notes").get().columns().get("title").get("type"));

        // The local definition is changed after creation, and updateDynaTable writes the whole
        // definition back under the same name.
        notes.addColumn("body", Collections.singletonMap("type", "text"));
        service.updateDynaTable("doc_notes", notes);
        assertTrue(service.retrieveDynaTable("doc_notes").get().columns().containsKey("body"));

        service.deleteDynaTable("doc_notes");
        assertFalse(service.retrieveDynaTables().get().containsKey("doc_notes"));

        // Syncing with an empty definition fills the columns from the database table. The primary
        // key column comes back with its settings as strings: primary "true" and type "number".
        service.syncUpDynaTable("tbl_media", new TableDoc("tbl_media"));
        Map<String, Object> mediaId = service.retrieveDynaTable("tbl_media").get().columns().get("media_id");
        assertEquals("true", mediaId.get("primary"));
        assertEquals("number", mediaId.get("type"));

        TableDoc media = service.retrieveDynaTable("tbl_media").get();
        // A setting added by hand, used to check that syncing keeps it.
        media.columns().get("media_id").put("label", "Id");
        service.updateDynaTable("tbl_media", media);
        // The recorded table names before syncing, compared with the names after a second full
        // sync.
        Set<String> before = new HashSet<>(service.retrieveDynaTables().get().keySet());
        assertTrue(before.contains("tbl_media"));
        assertNotNull(service.syncAllDynaTables().get());
        // a second sync refreshes the recorded tables and keeps their settings
        assertEquals(before, service.syncAllDynaTables().get().keySet());
        // After two full syncs, the hand-added label and the primary flag from the first sync are
        // both still there.
        mediaId = service.retrieveDynaTable("tbl_media").get().columns().get("media_id");
        assertEquals("Id", mediaId.get("label"));
        assertEquals("true", mediaId.get("primary"));
    }

    /**
     * Builds a document from alternating key and value arguments. An odd count throws on pairs[i +
     * 1].
     */
    private static MapDoc doc(String... pairs) {
        MapDoc doc = new MapDoc();
        for (int i = 0; i < pairs.length; i += 2) {
            doc.put(pairs[i], pairs[i + 1]);
        }
        return doc;
    }

    /**
     * Runs a criteria query on the criteria_test collection and returns the title of each match in
     * the order found.
     */
    private static List<Object> criteriaTitles(NoSqlDao store, String... criteria) {
        return store.query("criteria_test", doc(criteria)).stream()
                .map(found -> found.get("title")).collect(Collectors.toList());
    }

    /** Each criteria query reads its own criteria; documents lacking a key are skipped. */
    @Test
    void criteriaQueriesFollowTheirCriteria() {
        // The store bean is used directly, without going through BasicsService.
        NoSqlDao store = WebjarSpringContext.getAnnotationConfigApplicationContext().getBean(NoSqlDao.class);
        // Three documents: one with both keys, one with only a title, and one with only a kind.
        store.save(doc("title", "alpha", "kind", "letter"), "criteria_test");
        store.save(doc("title", "beta"), "criteria_test");
        store.save(doc("kind", "untitled"), "criteria_test");

        assertEquals(Arrays.asList("alpha"), criteriaTitles(store, "title", "alpha"));
        assertEquals(Arrays.asList("beta"), criteriaTitles(store, "title", "beta"));
        // With two criteria, a document must match both, so only alpha is returned.
        assertEquals(Arrays.asList("alpha"), criteriaTitles(store, "title", "alpha", "kind", "letter"));
        // A query with no criteria returns all three documents, including the untitled one.
        assertEquals(3, store.query("criteria_test").size());
        // A lookup by an unknown id gives null rather than throwing.
        assertNull(store.unique("no-such-document"));
    }

    /** The content caches read each view's own document and forget deleted content. */
    @Test
    void contentCachesFollowTheViewAndDeletes() {
        ApplicationContext context = WebjarSpringContext.getAnnotationConfigApplicationContext();
        NoSqlDao store = context.getBean(NoSqlDao.class);
        // Two documents with the same content are stored under explicit ids, so each cache can be
        // asked for an id it has not seen.
        store.saveWithId(doc("title", "Cached"), "cache_test", "cache_site");
        store.saveWithId(doc("title", "Cached"), "cache_test", "cache_dyna");

        // Each fetch returns the document whose id was asked for, both for the shipped documents
        // and for the new ones.
        assertEquals("site_content", service.fetchSiteContent("site_content").get().getDocId());
        assertEquals("cache_site", service.fetchSiteContent("cache_site").get().getDocId());
        assertEquals("dyna_content", service.fetchDynaContent("dyna_content").get().getDocId());
        assertEquals("cache_dyna", service.fetchDynaContent("cache_dyna").get().getDocId());

        // Deletion goes through the named cache beans. The fetches after it give null for both
        // ids.
        context.getBean("scache", SiteContentDao.class).deleteContent("cache_site");
        context.getBean("dcache", DynaContentDao.class).deleteContent("cache_dyna");
        assertNull(service.fetchSiteContent("cache_site").get());
        assertNull(service.fetchDynaContent("cache_dyna").get());
    }

    @Test
    void storedQueries() {
        Map<String, Object> query = new HashMap<>();
        // A stored query holds the SQL text under squel and lists the names of its placeholders,
        // here the single :type, under params.
        query.put("squel", "select * from tbl_media where media_type = :type");
        query.put("params", Collections.singletonList("type"));
        service.updateDbQuery("media_by_type", query);

        assertTrue(service.retrieveDynaQueries().get().containsKey("media_by_type"));
        assertEquals(query.get("squel"), service.retrieveDynaQuery("media_by_type").get().squel());

        // After removeDbQuery, the name is gone from the map of stored queries.
        service.removeDbQuery("media_by_type");
        assertFalse(service.retrieveDynaQueries().get().containsKey("media_by_type"));
    }
}
