/*
 * Base map for the document classes: string keys map to any value, and the "_id" entry holds the
 * document id. The Map constructor makes a shallow copy, so nested maps and lists stay shared with
 * the source.
 */
package com.sylatro.webjar.document;

import java.util.HashMap;
import java.util.Map;

public class MapDoc extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public MapDoc() {
		super();
	}
	
	public MapDoc(String docId) {
		this();
		setDocId(docId);
	}
	
	public MapDoc(Map<String, Object> entity) {
		this();
		putAll(entity);
	}

	public String getDocId() {
		return (String)get("_id");
	}
	
	public void setDocId(String docId) {
		put("_id", docId);
	}
}
