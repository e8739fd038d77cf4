package com.ibm.cfs.rest.apis.internal;

import org.restlet.Request;
import org.restlet.Response;

/**
 * REST Request memoization interface to mark requests.
 */
public interface RequestMemo {

	/**
	 * Operation will act as a post handle "hook" to perform arbitrary
	 * operations requiring the original request and its response (typically
	 * modification of a cookie).
	 * 
	 * @param request
	 *     Original request.
	 * @param response
	 *     Associated response.
	 */
	public void afterHandle(Request request, Response response);  
}
