/*
 * Describes a table as an ordered map from column name to that column's attribute map, kept under
 * "columns" in the inherited MapDoc.
 */
package com.sylatro.webjar.document;

import java.util.LinkedHashMap;
import java.util.Map;

public class TableDoc extends MapDoc {
	
	private static final long serialVersionUID = 1L;
	
	public TableDoc() { }
	
	public TableDoc(Map<String, Object> entity) {
		super(entity);
	}
	
	public TableDoc(String docId) {
		super(docId);
	}

	public Map<String, Map<String, Object>> columns() {
		return get("columns") != null ? (Map<String, Map<String, Object>>) get("columns") : null;
	}

	public void columns(Map<String, Map<String, Object>> columns) {
		put("columns", columns);
	}
	
	/**
	 * The LinkedHashMap created on first use keeps columns in insertion order. Re-adding a name
	 * replaces its attributes but keeps the column's original position.
	 */
	public void addColumn(String name, Map<String, Object> column) {
		if(columns() == null) {
			columns(new LinkedHashMap<>());
		}
		
		columns().put(name, column);
	}

}
