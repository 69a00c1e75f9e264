/*
 * Map-backed description of one table column. It holds the name, type, constraint flags, display
 * settings, default value, format, length and a regex, each stored as a string under a short key
 * and read back as an empty string when absent. The two-argument constructor copies an existing
 * column map and then sets its name, so one set of entries can be turned into a named column.
 */
package com.sylatro.webjar.document;

import java.util.Map;

public class ColumnDoc extends MapDoc {
	private static final long serialVersionUID = 1L;
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String NOT_NULL = "notnull";
	private static final String UNIQUE = "unique";
	private static final String PRIMARY = "primary";
	private static final String AUTO_INC = "autoinc";
	private static final String EDITABLE = "editable";
	private static final String VISIBLE = "visible";
	private static final String DISABLED = "disabled";
	private static final String LABEL = "label";
	private static final String DEFAULT = "defval";
	private static final String FORMAT = "format";
	private static final String LENGTH = "length";
	
	public ColumnDoc() {
		super();
	}
	
	public ColumnDoc(Map<String, Object> entity) {
		super(entity);
	}
	
	public ColumnDoc(String docId) {
		super(docId);
	}
	
	/**
	 * Copies the entity's entries first and then puts the given id as "name", so the id wins over
	 * any name the map already held.
	 */
	public ColumnDoc(String docId, Map<String, Object> entity) {
		super(entity);
		name(docId);
	}
	
	public String name() {
		return get(NAME) != null ? (String)get(NAME) : "";
	}
	
	public void name(String name) {
		put(NAME, name);
	}
	
	public String type() {
		return get(TYPE) != null ? (String)get(TYPE) : "";
	}
	
	public void type(String type) {
		put(TYPE, type);
	}
	
	/**
	 * These flags are kept as strings; the cast throws ClassCastException if the entry holds
	 * another type, such as a Boolean.
	 */
	public String notnull() {
		return get(NOT_NULL) != null ? (String)get(NOT_NULL) : "";
	}
	
	public void notnull(String notnull) {
		put(NOT_NULL, notnull);
	}
	
	public String unique() {
		return get(UNIQUE) != null ? (String)get(UNIQUE) : "";
	}
	
	public void unique(String unique) {
		put(UNIQUE, unique);
	}
	
	public String primary() {
		return get(PRIMARY) != null ? (String)get(PRIMARY) : "";
	}
	
	public void primary(String primary) {
		put(PRIMARY, primary);
	}
	
	public String autoinc() {
		return get(AUTO_INC) != null ? (String)get(AUTO_INC) : "";
	}
	
	public void autoinc(String autoinc) {
		put(AUTO_INC, autoinc);
	}
	
	public String editable() {
		return get(EDITABLE) != null ? (String)get(EDITABLE) : "";
	}
	
	public void editable(String editable) {
		put(EDITABLE, editable);
	}
	
	public String visible() {
		return get(VISIBLE) != null ? (String)get(VISIBLE) : "";
	}
	
	public void visible(String visible) {
		put(VISIBLE, visible);
	}
	
	public String disabled() {
		return get(DISABLED) != null ? (String)get(DISABLED) : "";
	}
	
	public void disabled(String disabled) {
		put(DISABLED, disabled);
	}
	
	public String label() {
		return get(LABEL) != null ? (String)get(LABEL) : "";
	}
	
	public void label(String label) {
		put(LABEL, label);
	}
	
	public String defval() {
		return get(DEFAULT) != null ? (String)get(DEFAULT) : "";
	}
	
	public void defval(String defval) {
		put(DEFAULT, defval);
	}
	
	public String format() {
		return get(FORMAT) != null ? (String)get(FORMAT) : "";
	}
	
	public void format(String format) {
		put(FORMAT, format);
	}
	
	public String length() {
		return get(LENGTH) != null ? (String)get(LENGTH) : "";
	}
	
	public void length(String length) {
		put(LENGTH, length);
	}
	
	/**
	 * The regex is read and written like the other settings, with an empty string when it is
	 * absent.
	 */
	private static final String REGEX = "regex";
	
	public String regex() {
		return get(REGEX) != null ? (String)get(REGEX) : "";
	}
	
	public void regex(String regex) {
		put(REGEX, regex);
	}
}
