/*
 * Map-backed author record with one typed accessor, for the "name" entry. BlogDoc stores one under
 * its "author" key and copies it into a new AuthorDoc each time it is read.
 */
package com.sylatro.webjar.document;

import java.util.Map;

public class AuthorDoc extends MapDoc {
	private static final long serialVersionUID = 1L;
	private static final String NAME = "name";
	
	public AuthorDoc() {
		super();
	}
	
	public AuthorDoc(Map<String, Object> entity) {
		super(entity);
	}
	
	public AuthorDoc(String docId) {
		super(docId);
	}
	
	public String name() {
		return get(NAME) != null ? (String)get(NAME) : null;
	}
	
	public void name(String name) {
		put(NAME, name);
	}
}
