/*
 * Wraps core request handlers as a list of REST resources, one RequestHandlerResource per handler.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.requests.RequestHandler;

import java.util.List;

/**
 * REST API resource implementation for a list of RequestHandlerResources
 */
public class RequestHandlersResource extends ResourceList<RequestHandlerResource> {

	public RequestHandlersResource() {
		super();
	}
	
	/**
	 * Each handler is wrapped and added through the inherited add, so the input order is kept; an
	 * empty list gives an empty resource.
	 */
	public RequestHandlersResource(List<RequestHandler> baseList) {
	
		for (RequestHandler handler : baseList) {
			add(new RequestHandlerResource(handler));
		}
	}
}
