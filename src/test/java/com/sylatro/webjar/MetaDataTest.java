/*
 * Tests BasicsService over the SQL database. Before the tests run, the notes table is created from
 * column maps, one per supported type name. The tests list table names and column metadata, and
 * insert, read, page, search, update and count rows. They also check that the created table is
 * recorded in dyna content and that unknown table or column names are refused. One test builds
 * tables directly with MapDbTable and typed column classes. Another counts the file descriptors
 * open on the database file to check that metadata calls release their connections. The row test
 * expects exactly two rows in notes, so no other test may insert into that table.
 */
package com.sylatro.webjar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylatro.webjar.dao.dblite.BooleanColumn;
import com.sylatro.webjar.dao.dblite.DateColumn;
import com.sylatro.webjar.dao.dblite.DecimalColumn;
import com.sylatro.webjar.dao.dblite.FloatColumn;
import com.sylatro.webjar.dao.dblite.IntColumn;
import com.sylatro.webjar.dao.dblite.LongColumn;
import com.sylatro.webjar.dao.dblite.MapDbTable;
import com.sylatro.webjar.dao.dblite.TextColumn;
import com.sylatro.webjar.service.api.BasicsService;
import com.sylatro.webjar.web.config.WebjarSpringContext;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** BasicsService over the database metadata: tables, rows and queries. */
class MetaDataTest {

    private static BasicsService service;

    @BeforeAll
    static void createNotes() throws Exception {
        // Only id is the primary key and auto-incremented. title cannot be null and has a default;
        // several other columns have defaults that inserts fall back on.
        service = TestServer.start();
        List<Map<String, Object>> columns = new ArrayList<>();
        columns.add(column("id", "int", null, true, true));
        columns.add(column("title", "text", "untitled", false, true));
        columns.add(column("created", "date", "2024-01-02 03:04:05", false, false));
        columns.add(column("views", "long", "7", false, false));
        columns.add(column("rating", "real", "1.5", false, false));
        columns.add(column("price", "numeric", "2.25", false, false));
        columns.add(column("cover", "blob", null, false, false));
        columns.add(column("extra", "null", null, false, false));
        // A non-null result means the table was created; the tests below depend on it.
        assertNotNull(service.createDbTable("notes", columns).get());
    }

    /**
     * autoinc copies primary, so only the key column auto-increments. The remaining settings are
     * the same for every column.
     */
    private static Map<String, Object> column(String name, String type, String defvalue,
            boolean primary, boolean notnull) {
        Map<String, Object> column = new HashMap<>();
        column.put("name", name);
        column.put("type", type);
        column.put("defvalue", defvalue);
        column.put("primary", primary);
        column.put("notnull", notnull);
        column.put("unique", false);
        column.put("autoinc", primary);
        column.put("editable", "yes");
        column.put("disabled", false);
        column.put("visible", true);
        return column;
    }

    /**
     * Builds a form-style row in which each value is a one-element list of strings.
     */
    private static Map<String, List<String>> row(String... pairs) {
        Map<String, List<String>> row = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], Collections.singletonList(pairs[i + 1]));
        }
        return row;
    }

    /**
     * Keys are cast to String; values keep their own types, such as the int paging numbers.
     */
    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return params;
    }

    @Test
    void tableNamesAndColumns() {
        List<String> names = service.queryDbTableNames().get();
        assertTrue(names.contains("tbl_media"));
        assertTrue(names.contains("notes"));
        // sqlite_sequence is the table SQLite creates for AUTOINCREMENT keys, and it is kept out
        // of the listed names.
        assertFalse(names.contains("sqlite_sequence"));

        Map<String, Map<String, Object>> columns = service.queryDbTableColumns("notes").get();
        assertEquals(8, columns.size());
        // IS_PRIMARY_KEY comes back as the string "true", while IS_AUTOINCREMENT is a Boolean, so
        // each check uses the matching type.
        assertEquals("true", columns.get("id").get("IS_PRIMARY_KEY"));
        assertEquals("NO", columns.get("title").get("IS_NULLABLE"));
        assertEquals(true, columns.get("id").get("IS_AUTOINCREMENT"));
        assertEquals(false, columns.get("title").get("IS_AUTOINCREMENT"));
    }

    /** A table with defined columns reads each stored value back as its column's type. */
    @Test
    void definedColumnsReadTheirValues() {
        DataSource ds = WebjarSpringContext.getAnnotationConfigApplicationContext().getBean(DataSource.class);
        // The table object works directly on the DataSource from the Spring context, without going
        // through the service.
        MapDbTable typed = new MapDbTable(ds);
        typed.tableName("typed");
        typed.pkColumn("id");
        typed.addColumn(new LongColumn("id", null, false, false, true, true));
        typed.addColumn(new BooleanColumn("flag", null, true));
        // The date column has a default value, and the insert below leaves it out, so the stored
        // row carries that default.
        typed.addColumn(new DateColumn("made", new Date(86_400_000L), true));
        typed.addColumn(new DecimalColumn("amount", null, true, false, false));
        typed.addColumn(new FloatColumn("ratio", null, true));
        typed.addColumn(new LongColumn("big", null, true, false, false, false));
        typed.addColumn(new IntColumn("count", null, true, false));
        typed.addColumn(new TextColumn("note", 20, null, true, false, false));
        typed.create();
        // Only flag, amount, ratio and big are named. The id is assigned, made takes its default,
        // and count and note stay null.
        typed.update("insert into typed (flag, amount, ratio, big) values (:flag, 2.5, 1.5, 5000000000)",
                params("flag", true));

        // Key 1 is the first row of the newly created table.
        Map<String, Object> row = typed.select(1);
        assertEquals(true, row.get("flag"));
        assertEquals(new Date(86_400_000L), row.get("made"));
        assertEquals(new BigDecimal("2.5"), row.get("amount"));
        // ratio reads back as a Float. big reads back as a Long because 5,000,000,000 is above the
        // int maximum of 2,147,483,647.
        assertEquals(1.5f, row.get("ratio"));
        assertEquals(5_000_000_000L, row.get("big"));
        assertNull(row.get("count"));
        assertNull(row.get("note"));

        // Truncating empties the table, so a plain select then finds no rows.
        typed.truncate();
        assertEquals(0, typed.select("select * from typed", params()).size());

        // This table is created without calling pkColumn. The only check is that it then appears
        // among the table names.
        MapDbTable keyed = new MapDbTable(ds);
        keyed.tableName("keyed");
        keyed.addColumn(new DecimalColumn("code", null, false, false, true));
        keyed.create();
        assertTrue(service.queryDbTableNames().get().contains("keyed"));
    }

    @Test
    void createdTableIsRecordedInDynaContent() {
        // The columns given to createDbTable were also recorded in dyna content under the table
        // name, with their type and default strings kept.
        Map<String, Map<String, Object>> columns = service.retrieveDynaTable("notes").get().columns();
        assertEquals("int", columns.get("id").get("type"));
        assertEquals("2024-01-02 03:04:05", columns.get("created").get("defvalue"));
    }

    @Test
    void rowsAreInsertedReadSearchedUpdatedAndCounted() {
        // The first row gives only a title, so views, rating and created take their defaults. The
        // second row sets views to 3.
        service.insertDbTableValue("notes", row("title", "first"));
        service.insertDbTableValue("notes", row("title", "second", "views", "3"));

        List<Map<String, Object>> all = service.selectDbTableValues("notes").get();
        assertEquals(2, all.size());
        Map<String, Object> first = all.get(0);
        assertEquals("first", first.get("title"));
        // views reads back as an Integer, rating as a Double, and created as the stored text.
        assertEquals(7, first.get("views"));
        assertEquals(1.5, first.get("rating"));
        assertEquals("2024-01-02 03:04:05", first.get("created"));
        // Start 1 with limit 10 skips the first of the two rows, which leaves one row.
        assertEquals(1, service.selectDbTableValues("notes", 1, 10).get().size());
        assertEquals(2, service.selectDbTableCount("notes").get());

        // The search map mixes column criteria with start and limit keys for paging. Only the
        // second row matches, with the views value it was given.
        List<Map<String, Object>> found = service.searchDbTableValues("notes",
                params("title", "second", "start", 0, "limit", 10)).get();
        assertEquals(1, found.size());
        assertEquals(3, found.get(0).get("views"));

        // The row is matched by its id, passed as a string like the other form values, and one
        // updated row is reported.
        assertEquals(1, service.updateDbTableValue("notes",
                row("id", String.valueOf(first.get("id")), "title", "changed")).get());
        String sql = "select title from notes where id = :id";
        // queryDbTableValues and executeDbQuery both bind :id from the map and return the changed
        // title.
        assertEquals("changed", service.queryDbTableValues(sql, params("id", first.get("id"))).get().get(0).get("title"));
        assertEquals("changed", service.executeDbQuery(sql, params("id", first.get("id"))).get().get(0).get("title"));
    }

    /** The database assigns subscr_id, so a generic insert keeps the email. */
    @Test
    void genericInsertIntoSubscribers() {
        // Values are given as strings, like form input. The subscriber is then found by email
        // through its own service method.
        service.insertDbTableValue("tbl_subscriber", row("subscr_email", "generic@mail.example", "release_updates", "1"));
        assertEquals("generic@mail.example", service.findSubscriber("generic@mail.example").get().getEmail());
    }

    /** Metadata calls give their connections back: the open handles on webjar.db stay as many. */
    @Test
    void metadataCallsCloseTheirConnections() throws IOException {
        // If each of the twenty calls kept a connection open, the count of descriptors on the
        // database file would rise by up to twenty.
        long before = openHandles();
        for (int i = 0; i < 20; i++) {
            service.queryDbTableColumns("notes");
        }
        assertEquals(before, openHandles());
    }

    private static long openHandles() throws IOException {
        // Lists this process's open descriptors under /proc and counts those whose link target
        // ends in webjar.db, so this check needs Linux.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().endsWith("webjar.db");
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    void unknownTablesAndColumnsAreRefused() {
        // Refusals come back as a message in the result, not as exceptions.
        assertEquals("unknown table name", service.selectDbTableValues("no_such_table").message());
        // A name that carries extra SQL text after the real table name is not a known name either,
        // and gets the same message.
        assertEquals("unknown table name", service.selectDbTableCount("notes; drop table notes").message());
        assertEquals("unknown column name",
                service.searchDbTableValues("notes", params("nope", "x")).message());
        assertEquals("unknown column name",
                service.insertDbTableValue("notes", row("nope", "x")).message());
    }
}
