/*
 * Maps NullPointerException to a 500 response, first logging a full stack trace and then handing
 * the exception to the shared toResponse for the HTML or JSON body.
 */
package com.ibm.cfs.api.mappers;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.Messages;
import com.ibm.cfs.util.nls.LocalizableDetailedException;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
@Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_HTML})
public class NullPointerExceptionMapper extends BaseExceptionMapper<NullPointerException> {
	@Context
	private HttpHeaders headers;

	public NullPointerExceptionMapper() {
		super(Response.Status.INTERNAL_SERVER_ERROR);
	}

	@Override
	public Response toResponse(NullPointerException exceptionParm) {
		Throwable exception = exceptionParm;
		// When the cause carries localized texts, that cause becomes both the logged exception and
		// the one rendered in the body.
		if (exception.getCause() != null && exception.getCause() instanceof LocalizableDetailedException) {
			exception = exception.getCause();
		}
	      // The trace is written into a string writer so it can be passed as a message argument.
	      final StringWriter sw = new StringWriter();
	      exception.printStackTrace(new PrintWriter(sw));
	      Log.getInstance().severe(Messages.getInstance().getDetailedMessage("null.pointer.exception", sw));
		return toResponse(exception, headers);
	}

}
