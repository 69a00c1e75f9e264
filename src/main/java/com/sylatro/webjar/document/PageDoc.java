/*
 * Holds one page's text fields (name, path, title, headers, action button, subscribe text and
 * creation date) plus a map of content entries, all in the inherited MapDoc under keys that match
 * the accessor names. Each getter reads its key and casts the value. Each setter replaces whatever
 * the key held.
 */
package com.sylatro.webjar.document;

import java.util.HashMap;
import java.util.Map;

public class PageDoc extends MapDoc {
    
	private static final long serialVersionUID = 1L;
	
	public PageDoc() { }
	
	public PageDoc(Map<String, Object> entity) {
		super(entity);
	}
	
	public PageDoc(String docId) {
		super(docId);
	}

	public String name() {
		// Returns null when the key is absent or mapped to null. A stored value that is not a
		// String makes the cast throw ClassCastException. Every String getter below follows this
		// pattern.
		return get("name") != null ? (String) get("name") : null;
	}

	public void name(String name) {
		put("name", name);
	}

	public String path() {
		return get("path") != null ? (String) get("path") : null;
	}
	
	public void path(String path) {
		put("path", path);
	}

	public String title() {
		return get("title") != null ? (String) get("title") : null;
	}

	public void title(String title) {
		put("title", title);
	}

	public String subTitle() {
		return get("subTitle") != null ? (String) get("subTitle") : null;
	}

	public void subTitle(String subTitle) {
		put("subTitle", subTitle);
	}

	public String header() {
		return get("header") != null ? (String) get("header") : null;
	}

	public void header(String header) {
		put("header", header);
	}

	public String subHeader() {
		return get("subHeader") != null ? (String) get("subHeader") : null;
	}

	public void subHeader(String subHeader) {
		put("subHeader", subHeader);
	}

	/**
	 * The cast is unchecked, so a map holding non-String values passes here and fails only when a
	 * caller reads an entry as a String.
	 */
	public Map<String, String> content() {
		return get("content") != null ? (Map<String, String>) get("content") : null;
	}

	/**
	 * On first use this stores an empty HashMap under "content". It then puts into whatever map
	 * content() returns, so a repeated key replaces its earlier value.
	 */
	public void addContent(String key, String value) {
		if (content() == null) {
			content(new HashMap<>());				
		}
		
		content().put(key, value);
	}

	public void content(Map<String, String> content) {
		put("content", content);
	}

	public String actionBtn() {
		return get("actionBtn") != null ? (String) get("actionBtn") : null;
	}

	public void actionBtn(String actionBtn) {
		put("actionBtn", actionBtn);
	}
	
	public String subscribeText() {
		return get("subscribeText") != null ? (String) get("subscribeText") : null;
	}

	public void subscribeText(String subscribeText) {
		put("subscribeText", subscribeText);
	}

	/**
	 * The date is kept as a plain String, and no format is checked here.
	 */
	public String dateCreated() {
		return get("dateCreated") != null ? (String) get("dateCreated") : null;
	}
	
	public void dateCreated(String dateCreated) {
		put("dateCreated", dateCreated);
	}
	

}
