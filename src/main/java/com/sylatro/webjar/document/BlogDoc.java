/*
 * Map-backed blog post whose typed accessors read and write fixed keys, returning an empty string,
 * false or null when a key is absent. Comments form a tree of maps under "comments": each
 * comment's "_id" is a dotted path such as 2.1.3, and its replies sit in its own "comments" list.
 * insertComment gives a new comment the id after its last sibling's, either at top level or,
 * through insertInTree, under the parent named by a dotted id. accept passes the post to a Visitor
 * such as CommentIdVisitor, which renumbers the whole tree.
 */
package com.sylatro.webjar.document;

import com.sylatro.webjar.service.util.SimpleJson;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BlogDoc extends MapDoc implements Visitable {
	private static final long serialVersionUID = 1L;
	private static final String TITLE = "title";
	private static final String AUTHOR = "author";
	private static final String CATEGORY = "category";
	private static final String TAGS = "tags";
	private static final String SUMMARY = "summary";
	private static final String CONTENT = "content";
	private static final String COMMENTS = "comments";
	private static final String PUBLISHED = "published";
	private static final String PUBLISH_DATE = "publishDate";
	private static final String DATE_CREATED = "dateCreated";
	private static final String LAST_UPDATED = "lastUpdated";
	
	public BlogDoc() {
		super();
	}
	
	public BlogDoc(Map<String, Object> entity) {
		super(entity);
		
		// A loaded entity may lack a comments entry, and an empty list is put in so that
		// comments() returns a list for posts built this way.
		if (entity.get(COMMENTS) == null) {
			this.put(COMMENTS, new LinkedList<Comment>());
		}
	}
	
	public BlogDoc(String docId) {
		super(docId);
		put(COMMENTS, new LinkedList<Comment>());
	}
	
	/**
	 * The plain author name is wrapped in a nested AuthorDoc, which is the shape that author()
	 * reads back.
	 */
	public BlogDoc(String title, String author) {
		AuthorDoc authorDoc = new AuthorDoc();
		authorDoc.name(author);
		this.put(TITLE, title);
		this.put(AUTHOR, authorDoc);
		this.put(COMMENTS, new LinkedList<Comment>());
	}
	
	public String title() {
		return get(TITLE) != null ? (String)get(TITLE) : "";
	}
	
	public void title(String title) {
		put(TITLE, title);
	}
	
	public String category() {
		return get(CATEGORY) != null ? (String)get(CATEGORY) : "";
	}
	
	public void category(String category) {
		put(CATEGORY, category);
	}
	
	public String tags() {
		return get(TAGS) != null ? (String)get(TAGS) : "";
	}
	
	public void tags(String tags) {
		put(TAGS, tags);
	}
	
	public String summary() {
		return get(SUMMARY) != null ? (String)get(SUMMARY) : "";
	}
	
	public void summary(String summary) {
		put(SUMMARY, summary);
	}
	
	public boolean published() {
		return get(PUBLISHED) != null ? (Boolean)get(PUBLISHED) : false;
	}
	
	public void published(boolean published) {
		put(PUBLISHED, published);
	}
	
	public String publishDate() {
		return get(PUBLISH_DATE) != null ? (String)get(PUBLISH_DATE) : null;
	}
	
	public void publishDate(String publishDate) {
		put(PUBLISH_DATE, publishDate);
	}
	
	public AuthorDoc author() {
		// The stored value is copied into a new AuthorDoc, so renaming the returned object does
		// not change this post; author(AuthorDoc) stores the change.
		return get(AUTHOR) != null ? new AuthorDoc((Map<String, Object>)get(AUTHOR)) : null;
	}
	
	public void author(AuthorDoc author) {
		put(AUTHOR, author);
	}
	
	public String content() {
		return get(CONTENT) != null ? (String)get(CONTENT) : null;
	}
	
	public void content(String content) {
		put(CONTENT, content);
	}
	
	public String lastUpdated() {
		return get(LAST_UPDATED) != null ? (String)get(LAST_UPDATED) : null;
	}
	
	public void lastUpdated(String lastUpdated) {
		put(LAST_UPDATED, lastUpdated);
	}
	
	public String dateCreated() {
		return get(DATE_CREATED) != null ? (String)get(DATE_CREATED) : null;
	}
	
	public void dateCreated(String dateCreated) {
		put(DATE_CREATED, dateCreated);
	}
	
	public List<Map<String, Object>> comments() {
		// Returns the stored list itself, typed as maps because its entries may be Comment objects
		// or plain maps from a loaded entity; adding to it changes the post.
		return (List<Map<String, Object>>)get(COMMENTS);
	}
	
	public void comments(List<Comment> comments) {
		put(COMMENTS, comments);
	}
	
	public void insertComment(Comment comment, String parentId) {
		if (parentId == null || parentId.trim().length() == 0) {
			// When the list is missing or empty, a fresh list is stored and the comment becomes
			// the first one, with id "1".
			if (comments() == null || comments().isEmpty()) {
				comments(new LinkedList<Comment>());
				comment.setDocId("1");
				comments().add(comment);
			} else {
				List<Map<String, Object>> targetComments = comments();
				Map<String, Object> lastComment = targetComments.get(targetComments.size() - 1);
				// Only the last entry is consulted, so the next id follows that entry's id and not
				// the largest one; a last entry without an id counts as "0", which gives the new
				// comment "1".
				String lastId = lastComment.get("_id") != null ? lastComment.get("_id").toString() : "0";
				String[] lastIdSplit = lastId.split("\\.");
				
				String[] nextIdSplit = Arrays.copyOf(lastIdSplit, lastIdSplit.length);
				// The last dotted segment is incremented, so "3" becomes "4"; a segment that is
				// not a number makes parseInt throw NumberFormatException.
				int nextIdVal = Integer.parseInt(nextIdSplit[nextIdSplit.length - 1]);
				nextIdSplit[nextIdSplit.length - 1] = Integer.toString(nextIdVal + 1);
				
				comment.setDocId(join(nextIdSplit, '.'));
				targetComments.add(comment);
			}
		} else {
			// A reply's parent id such as "2.1" is split into ["2","1"], and the tree is walked
			// from depth 0.
			insertInTree(comments(), parentId.split("\\."), 0, comment);
		}
	}
	
	/**
	 * Walks the dotted parent id down the comment tree and appends the new
	 * comment as the next child of the matching parent.
	 */
	private void insertInTree(List<Map<String, Object>> comments, String[] targetId, int currIndex, Comment newComment) {
		// The parent id's segment at this depth is compared with the same segment of each
		// sibling's id; for the target "2.1", depth 0 matches comment "2" and depth 1 matches
		// "2.1" among its replies.
		int intVal = Integer.parseInt(targetId[currIndex]);
		
		for (Map<String, Object> comment : comments) {
			if (comment.get("_id") == null) {
				continue;
			}
			
			String idValue = comment.get("_id").toString();
			// Every id checked at this depth needs at least currIndex+1 segments, otherwise the
			// split array is indexed out of bounds.
			int intTarget = Integer.parseInt(idValue.split("\\.")[currIndex]);
			
			if (intVal == intTarget) {
				List<Map<String, Object>> targetComments = (List<Map<String, Object>>)comment.get(COMMENTS);
				// An empty reply list ends the walk at this comment even if the target has more
				// segments, and the new comment becomes its first reply: "2" gets "2.1".
				if (targetComments == null || targetComments.isEmpty()) {
					newComment.setDocId(idValue + ".1");
					targetComments = new LinkedList<>();
					targetComments.add(newComment);
					comment.put(COMMENTS, targetComments);
				} else if (targetId.length > (currIndex + 1)) {
					insertInTree(targetComments, targetId, ++currIndex, newComment);
				} else {
					// The last reply's final segment is incremented, so after "2.1.3" the new
					// comment gets "2.1.4".
					Map<String, Object> lastComment = targetComments.get(targetComments.size() - 1);
					if (comment.get("_id") == null) {
						continue;
					}
					String lastId = lastComment.get("_id").toString();
					String[] lastIdSplit = lastId.split("\\.");
					
					String[] nextIdSplit = Arrays.copyOf(lastIdSplit, lastIdSplit.length);
					int nextIdVal = Integer.parseInt(nextIdSplit[nextIdSplit.length - 1]);
					nextIdSplit[nextIdSplit.length - 1] = Integer.toString(nextIdVal + 1);
					
					newComment.setDocId(join(nextIdSplit, '.'));
					targetComments.add(newComment);
				}
				
				// The search stops at the first matching sibling; if no sibling matches, the
				// comment is not inserted and no error is raised.
				break;
			}
		}
	}
	
	/**
	 * Joins with the separator only between values, so ["2","1","4"] with '.' gives "2.1.4"; null
	 * gives null and an empty array gives "".
	 */
	private String join(String[] values, char c) {
		if (values == null) {
			return null;
		}
		
		if (values.length == 0) {
			return "";
		}
		
		if (values.length == 1) {
			return values[0];
		}
		
		StringBuilder bld = new StringBuilder();
		for (int i = 0 ; i < values.length ; i++) {
			bld.append(values[i]);
			
			if ((i + 1) < values.length) {
				bld.append(c);
			}
		}
		
		return bld.toString();
	}
	
	@Override
	public String toString() {
		// The post, including its nested comment maps, is rendered as JSON by SimpleJson.
		return SimpleJson.toJson(this);
	}

	@Override
	public void accept(Visitor visitor) {
		// Double dispatch: the visitor receives this post as a MapDoc and works on its entries
		// directly.
		visitor.visit(this);		
	}
}
