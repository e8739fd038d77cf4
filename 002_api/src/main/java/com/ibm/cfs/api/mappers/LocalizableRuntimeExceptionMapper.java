/*
 * Maps LocalizableRuntimeException to an error response through the shared toResponse, which
 * formats it as HTML or JSON in the requested locale and logs it.
 */
package com.ibm.cfs.api.mappers;

import com.ibm.cfs.util.nls.LocalizableRuntimeException;

import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
@Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_HTML})
public class LocalizableRuntimeExceptionMapper extends BaseExceptionMapper<LocalizableRuntimeException> {
	@Context
	private HttpHeaders headers;

	public LocalizableRuntimeExceptionMapper() {
		// Status will be the default INTERNAL_SERVER_ERROR
	}
	
	// Supplies a status other than the default 500; every response cloned from this instance's
	// builder carries it.
	public LocalizableRuntimeExceptionMapper(Response.Status status) {
		super(status);
	}

	@Override
    public Response toResponse(LocalizableRuntimeException exception) {
		return toResponse(exception, headers);
    }
}
