/*
 * Maps ResourceNotFoundException to 404 Not Found; the shared toResponse builds the body as HTML
 * when text/html is the first acceptable media type and as JSON otherwise.
 */
package com.ibm.cfs.api.mappers;

import com.ibm.cfs.api.exceptions.ResourceNotFoundException;

import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
@Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_HTML})
public class ResourceNotFoundExceptionMapper extends BaseExceptionMapper<ResourceNotFoundException> {
	@Context
	private HttpHeaders headers;

	public ResourceNotFoundExceptionMapper() {
		super(Response.Status.NOT_FOUND);
	}

	@Override
	public Response toResponse(ResourceNotFoundException exception) {
		return toResponse(exception, headers);
	}
}
