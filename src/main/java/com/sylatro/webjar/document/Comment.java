/*
 * Map-backed comment whose replies live in its own "comments" list, so comments nest to any depth.
 * Every constructor leaves that list present: it is created empty unless a loaded entity already
 * has one. BlogDoc assigns the dotted "_id" that fixes the comment's place in the tree.
 */
package com.sylatro.webjar.document;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Comment extends MapDoc {
	private static final long serialVersionUID = 1L;
	private static final String AUTHOR = "author";
	private static final String CONTENT = "content";
	private static final String COMMENTS = "comments";
	private static final String PUBLISHED = "published";
	private static final String PUBLISH_DATE = "publishDate";
	
	public Comment() {
		super();
		put(COMMENTS, new LinkedList<Comment>());
	}
	
	public Comment(Map<String, Object> entity) {
		super(entity);
		
		if (entity.get(COMMENTS) == null) {
			put(COMMENTS, new LinkedList<Comment>());
		}
	}
	
	public Comment(String docId) {
		super(docId);
		put(COMMENTS, new LinkedList<Comment>());
	}
	
	public boolean published() {
		// The stored Boolean is unboxed directly, so this throws NullPointerException when
		// published was never set, whereas BlogDoc.published() returns false in that case.
		return (Boolean)get(PUBLISHED);
	}
	
	public void published(boolean published) {
		put(PUBLISHED, published);
	}
	
	public String publishDate() {
		return (String)get(PUBLISH_DATE);
	}
	
	public void publishDate(String publishDate) {
		put(PUBLISH_DATE, publishDate);
	}
	
	public String author() {
		return (String)get(AUTHOR);
	}
	
	public void author(String author) {
		put(AUTHOR, author);
	}
	
	public String content() {
		return (String)get(CONTENT);
	}
	
	public void content(String content) {
		put(CONTENT, content);
	}
	
	public List<Comment> comments() {
		return (List<Comment>)get(COMMENTS);
	}
	
	public void comments(List<Comment> comments) {
		put(COMMENTS, comments);
	}
}
