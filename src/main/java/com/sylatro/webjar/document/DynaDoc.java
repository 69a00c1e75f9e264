/*
 * Map-backed definition of one dynamic page. It holds a title, href and link as strings, a content
 * map of string entries, and nested "tables" and "queries" maps, and every getter returns null
 * when its key is absent.
 */
package com.sylatro.webjar.document;

import java.util.Map;

public class DynaDoc extends MapDoc {
	private static final long serialVersionUID = 1L;
	private static final String TITLE = "title";
	private static final String HREF = "href";
	private static final String LINK = "link";
	private static final String CONTENT = "content";
	private static final String TABLES = "tables";
	private static final String QUERIES = "queries";
	
	public DynaDoc() {
		super();
	}
	
	public DynaDoc(Map<String, Object> entity) {
		super(entity);
	}
	
	public DynaDoc(String docId) {
		super(docId);
	}
	
	public String title() {
		return get(TITLE) != null ? (String)get(TITLE) : null;
	}
	
	public void title(String title) {
		put(TITLE, title);
	}
	
	public String href() {
		return get(HREF) != null ? (String)get(HREF) : null;
	}
	
	public void href(String href) {
		put(HREF, href);
	}
	
	public String link() {
		return get(LINK) != null ? (String)get(LINK) : null;
	}
	
	public void link(String link) {
		put(LINK, link);
	}
	
	public Map<String, String> content() {
		// Returns the stored map itself, so edits reach the document; the cast is unchecked, so a
		// non-string value fails only when it is read as a String.
		return get(CONTENT) != null ? (Map<String, String>)get(CONTENT) : null;
	}
	
	public void content(Map<String, String> content) {
		put(CONTENT, content);
	}
	
	public Map<String, Object> tables() {
		return get(TABLES) != null ? (Map<String, Object>)get(TABLES) : null;
	}
	
	/**
	 * The setter takes a MapDoc, while tables() returns the same entry as a plain Map; queries
	 * work the same way.
	 */
	public void tables(MapDoc tables) {
		put(TABLES, tables);
	}
	
	public Map<String, Object> queries() {
		return get(QUERIES) != null ? (Map<String, Object>)get(QUERIES) : null;
	}
	
	public void queries(MapDoc queries) {
		put(QUERIES, queries);
	}
}
