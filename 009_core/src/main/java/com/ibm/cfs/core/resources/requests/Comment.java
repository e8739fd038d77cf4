package com.ibm.cfs.core.resources.requests;

import java.util.Date;

/**
 * A comment a user left on a request, with the time it was made.
 */
public class Comment {
	private String id;
	private final String username;
	private final String comment;
	private final Date date;

	/**
	 * A new comment, dated now.
	 */
	public Comment(String username, String comment) {
		this(username, comment, new Date());
	}

	public Comment(String username, String comment, Date date) {
		this.username = username;
		this.comment = comment;
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public String getComment() {
		return comment;
	}

	public Date getDate() {
		return date;
	}

	@Override
	public String toString() {
		return username + " (" + date + "): " + comment;
	}
}
