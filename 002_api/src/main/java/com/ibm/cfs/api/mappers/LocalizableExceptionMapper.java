/*
 * Maps LocalizableException to an error response through the shared toResponse, which fills the
 * body using the request headers and locale and logs the exception.
 */
package com.ibm.cfs.api.mappers;

import com.ibm.cfs.util.nls.LocalizableException;

import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
@Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_HTML})
public class LocalizableExceptionMapper extends BaseExceptionMapper<LocalizableException> {
	@Context
	private HttpHeaders headers;

	public LocalizableExceptionMapper() {
		// Status will be the default INTERNAL_SERVER_ERROR
	}
	
	// Lets a caller set a status other than the default 500 for every response this instance
	// builds.
	public LocalizableExceptionMapper(Response.Status status) {
		super(status);
	}

	@Override
    public Response toResponse(LocalizableException exception) {
		return toResponse(exception, headers);
    }
}
