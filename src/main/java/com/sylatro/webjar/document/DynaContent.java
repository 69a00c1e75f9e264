/*
 * Document that groups dynamic content into three named registries under "pages", "tables" and
 * "queries". Each registry is a nested map from a name to a DynaDoc, TableDoc or QueryDoc. The add
 * methods create a registry on first use and store the given document in it, while the lookup
 * methods build a new wrapper from the stored map.
 */
package com.sylatro.webjar.document;

import java.util.Map;
import java.util.Set;

public class DynaContent extends MapDoc {
	private static final long serialVersionUID = 1L;
	public static final String DB_VIEW = "dyna_content";
	
	public DynaContent() {
		super();
	}
	
	public DynaContent(Map<String, Object> entity) {
		super(entity);
	}
	
	public DynaContent(String docId) {
		super(docId);
	}
	
	public Set<String> keys() {
		return keySet();
	}
	
	public DynaDoc page(String page) {
		Map<String, Object> pages = (Map<String, Object>)get("pages");
		// A missing "pages" entry gives a NullPointerException here, and an unknown page name
		// fails too, because MapDoc copies the null value with putAll. The returned DynaDoc is a
		// copy, so edits to it are not stored back.
		return new DynaDoc((Map<String, Object>)pages.get(page));
	}
	
	public void addPage(String name, DynaDoc page) {
		if (get("pages") == null) {
			put("pages", new MapDoc());
		}
		
		((Map<String, Object>)get("pages")).put(name, page);
	}
	
	/**
	 * Table and query lookups follow the same pattern as page: they read the nested registry and
	 * wrap the named entry in a new object.
	 */
	public TableDoc table(String table) {
		Map<String, Object> tables = (Map<String, Object>)get("tables");
		return new TableDoc((Map<String, Object>)tables.get(table));
	}
	
	public void addTable(String name, TableDoc table) {
		if (get("tables") == null) {
			put("tables", new MapDoc());
		}
		
		((Map<String, Object>)get("tables")).put(name, table);
	}
	
	public QueryDoc query(String query) {
		Map<String, Object> queries = (Map<String, Object>)get("queries");
		return new QueryDoc((Map<String, Object>)queries.get(query));
	}
	
	public void addQuery(String name, QueryDoc query) {
		if (get("queries") == null) {
			put("queries", new MapDoc());
		}
		
		((Map<String, Object>)get("queries")).put(name, query);
	}
	
	private static final String DATE_CREATED = "dateCreated";
	public String dateCreated() {
		return get(DATE_CREATED) != null ? (String)get(DATE_CREATED) : null;
	}
	
	public void dateCreated(String dateCreated) {
		put(DATE_CREATED, dateCreated);
	}
}
