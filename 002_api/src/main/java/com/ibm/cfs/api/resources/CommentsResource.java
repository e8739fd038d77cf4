/*
 * Wraps each request Comment of the given list in a CommentResource; the class has no empty
 * constructor.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.requests.Comment;

import java.util.List;

public class CommentsResource extends ResourceList<CommentResource> {

	public CommentsResource(List<Comment> baseList) {
		for (Comment credit: baseList)
			add(new CommentResource(credit));
	}
}
