/*
 * Wraps a request Comment; its id is the comment's toString result, not a stored key.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.requests.Comment;

public class CommentResource extends Resource<Comment> {

	public CommentResource(Comment comment) {
		super(comment);
	}

	@Override
	public String getId() {
		return baseObject.toString();
	}
}
