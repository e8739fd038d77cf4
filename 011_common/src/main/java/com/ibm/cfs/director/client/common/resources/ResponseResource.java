/*
 * Lets a result object hand back the Response it was built from.
 */
package com.ibm.cfs.director.client.common.resources;

import com.ibm.cfs.rest.client.Response;

public interface ResponseResource {

	public Response getResponse();
}
