/*
 * Maps ParserException to 400 Bad Request, leaving the body format, locale choice, logging and
 * tracing to the shared toResponse, which reads the request headers injected below.
 */
package com.ibm.cfs.api.mappers;

import com.ibm.cfs.util.io.ParserException;

import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
@Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_HTML})
public class ParserExceptionMapper extends BaseExceptionMapper<ParserException> {
	@Context
	private HttpHeaders headers;

	public ParserExceptionMapper() {
		super(Response.Status.BAD_REQUEST);
	}

	@Override
	public Response toResponse(ParserException exception) {
		return toResponse(exception, headers);
	}

}
