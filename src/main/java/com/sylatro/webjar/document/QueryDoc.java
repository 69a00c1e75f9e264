/*
 * Pairs a query string stored under "squel" with a list of strings under "params". Each getter
 * casts the stored value and returns null when the key is absent.
 */
package com.sylatro.webjar.document;

import java.util.List;
import java.util.Map;

public class QueryDoc extends MapDoc {

	private static final long serialVersionUID = 1L;

	public QueryDoc() { }
	
	public QueryDoc(Map<String, Object> entity) {
		super(entity);
	}
	
	public QueryDoc(String docId) {
		super(docId);
	}
	
	public String squel() {
		return get("squel") != null ? (String) get("squel") : null;
	}
	
	public void squel(String squel) {
		put("squel", squel);
	}
	
	public List<String> params() {
		return get("params") != null ? (List<String>) get("params") : null;
	}
	
	public void params(List<String> params) {
		put("params", params);
	}
	
}
