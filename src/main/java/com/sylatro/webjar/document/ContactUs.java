/*
 * Contact page document that adds social, email, phone and times strings and a list of topics to
 * what PageDoc holds. Each getter returns null when its key is absent.
 */
package com.sylatro.webjar.document;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ContactUs extends PageDoc {
	
	private static final long serialVersionUID = 1L;
	private static final String SOCIAL = "social";
	private static final String EMAIL = "email";
	private static final String PHONE = "phone";
	private static final String TOPICS = "topics";
	private static final String TIMES = "times";
	
	public ContactUs() {
		super();
	}
	
	public ContactUs(Map<String, Object> entity) {
		super(entity);
	}
	
	public ContactUs(String docId) {
		super(docId);
	}
	
	public String social() {
		return get(SOCIAL) != null ? (String)get(SOCIAL) : null;
	}
	
	public void social(String social) {
		put(SOCIAL, social);
	}
	
	public String phone() {
		return get(PHONE) != null ? (String)get(PHONE) : null;
	}
	
	public void phone(String phone) {
		put(PHONE, phone);
	}
	
	public String email() {
		return get(EMAIL) != null ? (String)get(EMAIL) : null;
	}
	
	public void email(String email) {
		put(EMAIL, email);
	}
	
	public String times() {
		return get(TIMES) != null ? (String)get(TIMES) : null;
	}
	
	public void times(String times) {
		put(TIMES, times);
	}
	
	public List<String> topics() {
		return get(TOPICS) != null ? (List<String>)get(TOPICS) : null;
	}
	
	public void topics(List<String> topics) {
		put(TOPICS, topics);
	}
	
	/**
	 * The list is created on first use, so a document without topics holds ["x"] after
	 * addTopic("x"); topics() returns the stored list, so the add lands in the document.
	 */
	public void addTopic(String topic) {
		if (topics() == null) {
			topics(new LinkedList<String>());
		}
		
		topics().add(topic);
	}
}
