/*
 * Wraps one local document database named "webjar", opened in the private constructor. It offers
 * save, update, delete, lookup by id and view-based queries over map-shaped documents, plus push
 * and pull replication against a gateway URL. Saved documents carry a "type" property holding the
 * view name, and both query methods index that property through a view of that name, whose map
 * function is replaced whenever its version string differs. getInstance lazily creates and caches
 * one instance under the class lock. stopReplication needs startReplication to have run first, or
 * its fields are still null.
 */
package com.sylatro.webjar.dao.impl;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.JavaContext;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.View;
import com.couchbase.lite.replicator.Replication;
import com.couchbase.lite.util.Log;
import com.sylatro.webjar.document.MapDoc;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class NoSqlDao {

    private Manager manager;

    private Database database;

    private Replication pushReplication;

    private Replication pullReplication;

    /**
     * Set only by getInstance.
     */
    private static NoSqlDao instance = null;

    private NoSqlDao() {
        // Failure is only printed, leaving manager and database null, so later calls throw
        // NullPointerException.
        try {
            Manager.enableLogging("Sync", Log.VERBOSE);
            manager = new Manager(new JavaContext(), Manager.DEFAULT_OPTIONS);
            database = manager.getDatabase("webjar");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized NoSqlDao getInstance() {
        if (instance == null) {
            instance = new NoSqlDao();
        }
        return instance;
    }

    public Database getDatabase() {
        return database;
    }

    /**
     * Each call creates new push and pull replications and replaces the held references;
     * continuous keeps both running instead of ending after one pass.
     */
    public void startReplication(URL gateway, boolean continuous) {
        pushReplication = database.createPushReplication(gateway);
        pullReplication = database.createPullReplication(gateway);
        pushReplication.setContinuous(continuous);
        pullReplication.setContinuous(continuous);
        pushReplication.start();
        pullReplication.start();
    }

    public void stopReplication() {
        pushReplication.stop();
        pullReplication.stop();
    }

    public void dropDB() {
        try {
            database.delete();
        } catch (Exception e) {
            Log.e("CBLite", "Cannot delete database", e);
        }
    }

    /**
     * The entity is modified in place. "type" is set to the view and docId to the generated id. If
     * saving fails, docId is left unchanged and the failure is thrown.
     */
    public MapDoc save(final MapDoc entity, final String view) {
        // createDocument gives a new document with a generated id, which is read back after the
        // properties are saved.
        Document doc = database.createDocument();
        // Add the entity type:
        entity.put("type", view);
        try {
            entity.setDocId(doc.putProperties(entity).getDocument().getId());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage(), e);
        }
        return entity;
    }

    /**
     * Writes under a caller-chosen id; a failure is rethrown as IllegalStateException.
     */
    public MapDoc saveWithId(final MapDoc entity, final String view, final String _id) {
        Document doc = database.getDocument(_id);
        // Add the entity type:
        entity.put("type", view);
        try {
            doc.putProperties(entity);
            entity.setDocId(database.getDocument(_id).getId());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage(), e);
        }
        return entity;
    }

    public MapDoc update(final MapDoc entity) {
        // Entity entries are merged over the current properties, so keys missing from entity are
        // kept; the updater returns true, so each call saves a new revision.
        Document doc = database.getDocument(entity.getDocId());
        try {
            doc.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getProperties();
                    properties.putAll(entity);
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage(), e);
        }
        return entity;
    }

    /**
     * The result is read after the attempt, so a failed delete is only printed and returns false.
     */
    public boolean delete(String _id) {
        Document doc = database.getDocument(_id);
        try {
            doc.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doc.isDeleted();
    }

    public MapDoc unique(String _id) {
        // Returns null when no document exists for the id.
        Document doc = database.getExistingDocument(_id);
        return doc != null ? new MapDoc(doc.getProperties()) : null;
    }

    /**
     * Lists every document whose "type" equals view, keyed by document id; query errors are
     * printed and whatever rows were read so far are returned.
     */
    public List<MapDoc> query(final String view) {
        List<MapDoc> results = new ArrayList<MapDoc>();
        View queryView = database.getView(view);

        // The map function is installed when the view has none or another version, such as a
        // criteria query's, which makes the index rebuild. Changing its body requires changing
        // the version "1".
        if (queryView.getMap() == null || !"1".equals(queryView.getMapVersion())) {
            queryView.setMap(new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    String type = (String) document.get("type");
                    if (view.equals(type)) {
                        emitter.emit(document.get("_id"), document);
                    }
                }
            }, "1");
        }

        Document doc = null;
        try {
            // Rows come back in key order, that is by document id.
            Query query = queryView.createQuery();
            QueryEnumerator result = query.run();
            for (Iterator<QueryRow> it = result; it.hasNext(); ) {
                QueryRow row = it.next();
                doc = row.getDocument();
                results.add(new MapDoc(doc.getProperties()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Like query(view), but keeps only documents matching at least one criterion.
     */
    public List<MapDoc> query(final String view, final Map<String, Object> criteria) {
        List<MapDoc> results = new ArrayList<MapDoc>();
        View queryView = database.getView(view);

        // The criteria are the map function's version, so other criteria install it again and the
        // index rebuilds.
        if (queryView.getMap() == null || !criteria.toString().equals(queryView.getMapVersion())) {
            queryView.setMap(new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    String type = (String) document.get("type");
                    if (view.equals(type)) {
                        // Matching is substring containment of toString values, and blank or missing
                        // document values never match. A document is emitted once, at its first
                        // matching criterion.
                        for (String key : criteria.keySet()) {
                            // A null criterion value throws NullPointerException inside the map
                            // function. E.g. criteria {title=news} match a document titled "latest
                            // news" but not one with an empty or missing title.
                            String keyValue = criteria.get(key).toString();
                            String docValue = document.get(key) != null ? document.get(key).toString() : "";
                            if (docValue.trim().length() > 0 && docValue.contains(keyValue)) {
                                emitter.emit(document.get("_id"), document);
                                break;
                            }
                        }
                    }
                }
            }, criteria.toString());
        }

        Document doc = null;
        try {
            Query query = queryView.createQuery();
            QueryEnumerator result = query.run();
            for (Iterator<QueryRow> it = result; it.hasNext(); ) {
                QueryRow row = it.next();
                doc = row.getDocument();
                results.add(new MapDoc(doc.getProperties()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Sets one property on a new revision and returns the saved properties; a
     * CouchbaseLiteException gives null, while other exceptions propagate.
     */
    public MapDoc update(String docId, final String propertyName, final Object propertyValue) {
        Document doc = database.getDocument(docId);
        try {
            SavedRevision updated = doc.update(new Document.DocumentUpdater() {

                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getProperties();
                    properties.put(propertyName, propertyValue);
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });

            return new MapDoc(updated.getProperties());

        } catch (CouchbaseLiteException e) {
            return null;
        }
    }

}
