/*
 * Holds a message body plus four named properties (subject, object, title, resourceType). Each
 * property is kept as a field and also copied as a string entry into a header map, so the header
 * can travel with the body while the getters read the fields.
 */
package com.ibm.cfs.messaging;

import java.util.HashMap;
import java.util.Map;

public class Message {
	private String subject;
	private String object;
	private String title;
	private String body;
	private String resourceType;
	private Map<String, String> header;

	public Message() {
		super();
	}

	/**
	 * Reads the four properties from the given header by their key names. The header must not be
	 * null, and any key it lacks leaves the matching field null.
	 */
	public Message(String body, Map<String, String> header) {
		super();
		this.body = body;
		this.header = header;
		object = header.get("object");
		title = header.get("title");
		resourceType = header.get("resourceType");
		subject = header.get("subject");
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
		setProperty("subject", subject);
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
		setProperty("object", object);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		setProperty("title", title);
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
		setProperty("resourceType", resourceType);
	}

	public Map<String, String> getHeader() {
		return header;
	}

	/**
	 * Replaces only the map: the fields keep their old values until the property setters are
	 * called again.
	 */
	public void setHeader(Map<String, String> header) {
		this.header = header;
	}

	/**
	 * Creates the header on first use, so the setters also work on a Message built with the no-arg
	 * constructor.
	 */
	private void setProperty(String key, String value) {
		if (header == null) {
			header = new HashMap<>();
		}
		header.put(key, value);
	}

	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();

		builder.append("Body:\n").append(body).append("\nProperties:");

		builder.append("\nTitle").append(" -> ").append(title);
		builder.append("\nObject").append(" -> ").append(object);
		builder.append("\nSubject").append(" -> ").append(subject);
		builder.append("\nResourceType").append(" -> ").append(resourceType);

		return builder.toString();

	}

}
