/*
 * Collects pages under caller-chosen keys, alongside fixed entries for about-us, contact-us, a
 * nested map of values and a creation date, all in the inherited MapDoc. The about-us, contact-us
 * and map-values getters build a new typed object from the stored map on each call.
 */
package com.sylatro.webjar.document;

import java.util.Map;
import java.util.Set;

public class SiteContent extends MapDoc {
	
	private static final long serialVersionUID = 1L;
	
	public static final String DB_VIEW = "site_content";
	
	public SiteContent() { }
	
	public SiteContent(Map<String, Object> entity) {
		super(entity);
	}
	
	public SiteContent(String docId) {
		super(docId);
	}

	/**
	 * Returns keySet() as is, so any fixed key set through the methods below is listed with the
	 * pages.
	 */
	public Set<String> pages() {
		return keySet();
	}
	
	/**
	 * A key equal to a fixed name such as "aboutUs" replaces that entry.
	 */
	public void addPage(String key, PageDoc page) {
		put(key, page);
	}
	
	public AboutUs aboutUs() {
		// The stored value must be a Map, or the cast throws ClassCastException.
		return get("aboutUs") != null ? new AboutUs((Map<String, Object>) get("aboutUs")) : null;
	}

	public void aboutUs(AboutUs aboutUs) {
		put("aboutUs", aboutUs);
	}

	public ContactUs contactUs() {
		return get("contactUs") != null ? new ContactUs((Map<String, Object>) get("contactUs")) : null;
	}

	public void contactUs(ContactUs contactUs) {
		put("contactUs", contactUs);
	}

	public MapDoc mapValues() {
		return get("mapValues") != null ? new MapDoc((Map<String, Object>) get("mapValues")) : null;
	}

	public void mapValues(MapDoc mapValues) {
		put("mapValues", mapValues);
	}
	
	public String dateCreated() {
		return get("dateCreated") != null ? (String) get("dateCreated") : null;
	}
	
	public void dateCreated(String dateCreated) {
		put("dateCreated", dateCreated);
	}

}
