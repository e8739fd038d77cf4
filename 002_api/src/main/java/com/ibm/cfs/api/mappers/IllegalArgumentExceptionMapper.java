/*
 * Maps IllegalArgumentException to 400, but renders its cause instead when that cause carries
 * localized message, explanation and response text.
 */
package com.ibm.cfs.api.mappers;

import com.ibm.cfs.util.nls.LocalizableDetailedException;

import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
@Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_HTML})
public class IllegalArgumentExceptionMapper extends BaseExceptionMapper<IllegalArgumentException> {
	@Context
	private HttpHeaders headers;

	public IllegalArgumentExceptionMapper() {
		super(Response.Status.BAD_REQUEST);
	}

	@Override
	public Response toResponse(IllegalArgumentException exceptionParm) {
		Throwable exception = exceptionParm;
		// Unwrapping puts the cause's localized texts at the top of the body and drops the
		// wrapper's own message, while the status stays 400.
		if (exception.getCause() != null && exception.getCause() instanceof LocalizableDetailedException) {
			exception = exception.getCause();
		}
		return toResponse(exception, headers);
	}

}
