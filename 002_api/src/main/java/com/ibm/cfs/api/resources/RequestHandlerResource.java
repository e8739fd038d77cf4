/*
 * Wraps a RequestHandler with an enabled flag that is false until setEnabled is called. getId
 * always returns null.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.requests.RequestHandler;

public class RequestHandlerResource extends Resource<RequestHandler> {
	/**
	 * Starts false, the Java default, and nothing in this class changes it except the setter.
	 */
	private boolean enabled;


	public RequestHandlerResource(RequestHandler requestHandler) {
		super(requestHandler);
	}

	@Override
	public String getId() {
		// Not identified by an id of its own.
		return null;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
