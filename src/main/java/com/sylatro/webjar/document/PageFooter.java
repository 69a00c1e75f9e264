package com.sylatro.webjar.document;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PageFooter extends MapDoc {

	private static final long serialVersionUID = 1L;

	public PageFooter() { }
	
	public PageFooter(Map<String, Object> entity) {
		super(entity);
	}
	
	public PageFooter(String docId) {
		super(docId);
	}

	public List<String> links() {
		return get("links") != null ? (List<String>) get("links") : null;
	}

	public void links(List<String> links) {
		put("links", links);
	}

	/**
	 * The first call stores an empty LinkedList under "links". Later calls append to it, so links
	 * keep their order of addition and duplicates stay.
	 */
	public void addLink(String link) {
		if(links() == null) {
			links(new LinkedList<>());
		}
		
		links().add(link);
	}

	public String copyright() {
		return get("copyright") != null ? (String) get("copyright") : null;
	}
	
	public void copyright(String copyright) {
		put("copyright", copyright);
	}
	
	public String credits() {
		return get("credits") != null ? (String) get("credits") : null;
	}

	public void credits(String credits) {
		put("credits", credits);
	}
	
	public String creditsLink() {
		return get("creditsLink") != null ? (String) get("creditsLink") : null;
	}

	public void creditsLink(String creditsLink) {
		put("creditsLink", creditsLink);
	}
	
}
