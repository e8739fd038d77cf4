/*
 * Maps WebServicesException to a response whose status comes from the exception itself.
 */
package com.ibm.cfs.api.mappers;

import com.ibm.cfs.api.exceptions.WebServicesException;

import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
@Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_HTML})
public class WebServicesExceptionMapper extends BaseExceptionMapper<WebServicesException> {
	@Context
	private HttpHeaders headers;

	@Override
	public Response toResponse(WebServicesException exception) {
		// The shared toResponse builds the body with the default 500 status; fromResponse copies
		// that response, and the exception's status then replaces the 500.
		return Response.fromResponse(toResponse(exception, headers)).status(exception.getResponse().getStatus()).build();
	}
}
