/*
 * Holds a reply's status, content type, text body or image bytes, and headers, as built by
 * RESTClient.executeRequest or directly by callers.
 */
package com.ibm.cfs.rest.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;

public class Response {

	private final static String LOCATION_HEADER = "Location";

	// Expected types.
	public final static String PLAIN_TEXT_TYPE = "text/plain";
	public final static String JSON_TYPE = "application/json";

	private int status;
	private String type;
	private String entity;
	private byte[] entityImage;
	private Map<String, String> headers;

	/**
	 * Assumes the JSON type when none is given.
	 */
	public Response(int status, String entity) {
		this(status, entity, JSON_TYPE);
	}

	/**
	 * Builds a 201 Created reply with no body and no type, whose Location header holds the given
	 * value.
	 */
	public Response(String location) {
		this(HttpStatus.SC_CREATED, null, null);
		headers.put(LOCATION_HEADER, location);
	}

	public Response(int status, String entity, String type) {
		this.status = status;
		this.type = type;
		this.entity = entity;
		this.headers = new HashMap<String, String>();
	}

	public Response(int status, String entity, String type, byte[] entityImage) {
		this.status = status;
		this.type = type;
		this.entity = entity;
		this.entityImage = entityImage;
		this.headers = new HashMap<String, String>();
	}

	/**
	 * Any status below 400 counts as success, including 1xx and 3xx; e.g. 302 is successful and
	 * 404 is not.
	 */
	public boolean isSuccessful() {

		if (getStatus() < 400) {
			return true;
		}

		return false;
	}

	public boolean isNotFound() {

		if (getStatus() == 404) {
			return true;
		}

		return false;
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEntity() {
		return this.entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public byte[] getEntityImage() {
		return this.entityImage;
	}

	public void setEntityImage(byte[] entityImage) {
		this.entityImage = entityImage;
	}

	/**
	 * Read-only view; callers change headers through addHeader.
	 */
	public Map<String, String> getHeaders() {
		return Collections.unmodifiableMap(this.headers);
	}

	/**
	 * The same name replaces the earlier value. Names are case-sensitive, so getLocation finds
	 * only the exact key Location.
	 */
	public void addHeader(String name, String value) {
		this.headers.put(name, value);
	}

	public String getLocation() {

		return this.headers.get("Location");
	}

	/**
	 * executeRequest logs each reply through this at FINE level, so the full body appears in the
	 * log.
	 */
	public String toString() {
		return new StringBuilder(String.valueOf(this.status)).append(" [").append(
				this.type).append("]: ").append(this.entity).append(
						"\n- Headers: ").append(this.headers).toString();
	}
}
