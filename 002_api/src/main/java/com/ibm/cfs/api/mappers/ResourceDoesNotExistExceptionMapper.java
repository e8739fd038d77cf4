/*
 * Maps ResourceDoesNotExistException to 404 Not Found; the shared toResponse clones the 404
 * builder for each request, renders the exception as HTML or JSON in the requested locale, and
 * logs it.
 */
package com.ibm.cfs.api.mappers;

import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;

import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
@Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_HTML})
public class ResourceDoesNotExistExceptionMapper extends BaseExceptionMapper<ResourceDoesNotExistException> {
	@Context
	private HttpHeaders headers;

	public ResourceDoesNotExistExceptionMapper() {
		super(Response.Status.NOT_FOUND);
	}

	@Override
	public Response toResponse(ResourceDoesNotExistException exception) {
		return toResponse(exception, headers);
	}
}
