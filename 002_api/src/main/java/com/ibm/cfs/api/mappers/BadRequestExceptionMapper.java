/*
 * Maps BadRequestException to a 400 response, leaving the body format (HTML or JSON by the Accept
 * header), logging and tracing to the shared toResponse, which reads the headers injected below.
 */
package com.ibm.cfs.api.mappers;

import com.ibm.cfs.api.exceptions.BadRequestException;

import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
@Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_HTML})
public class BadRequestExceptionMapper extends BaseExceptionMapper<BadRequestException> {
	@Context
	private HttpHeaders headers;

	public BadRequestExceptionMapper() {
		super(Response.Status.BAD_REQUEST);
	}

	@Override
	public Response toResponse(BadRequestException exception) {
		return toResponse(exception, headers);
	}

}
