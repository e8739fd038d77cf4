/*
 * Maps CloudGroupServicesException to 400 Bad Request; the injected request headers go to the
 * shared toResponse, which picks an HTML body when text/html is the first accepted type and JSON
 * otherwise.
 */
package com.ibm.cfs.api.mappers;

import com.ibm.cfs.app.services.exceptions.CloudGroupServicesException;

import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
@Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_HTML})
public class CloudGroupServiceExceptionMapper extends BaseExceptionMapper<CloudGroupServicesException> {
	@Context
	private HttpHeaders headers;

	public CloudGroupServiceExceptionMapper() {
		super(Response.Status.BAD_REQUEST);
	}

	@Override
	public Response toResponse(CloudGroupServicesException exception) {
		return toResponse(exception, headers);
	}

}
