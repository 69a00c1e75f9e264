/*
 * Renumbers every comment of a post by its position in the tree. Top-level comments get
 * consecutive numbers from startId, and each reply gets its parent's id plus a dot and its 1-based
 * position among its siblings.
 */
package com.sylatro.webjar.document;

import java.util.List;
import java.util.Map;

public class CommentIdVisitor implements Visitor {
	private int startId;

	public CommentIdVisitor() {
		startId = 1;
	}

	public CommentIdVisitor(int startId) {
		this.startId = startId;
	}

	@Override
	public void visit(final MapDoc blog) {
		for (Map<String, Object> comment : (List<Map<String, Object>>) blog.get("comments")) {
			// startId is never reset, so a second visit continues numbering from where the last
			// one stopped.
			updateCommentId(comment, "" + startId++, 0);
		}
	}

	private void updateCommentId(Map<String, Object> comment, String id, int suffix) {
		comment.put("_id", id);
		List<Map<String, Object>> comments = (List<Map<String, Object>>)comment.get("comments");
		if (comments.size() > 0) {
			for (Map<String, Object> el : comments) {
				String newId = id + "." + ++suffix;
				updateCommentId(el, newId, 0);
			}
		}
	}
}
