package com.ibm.cfs.api.mappers;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.api.utils.WebServicesUtility;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizableRuntimeCompositeException;

import java.util.Locale;
import java.util.logging.Level;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

public abstract class BaseExceptionMapper<E extends Throwable> implements ExceptionMapper<E> {
	protected Response.ResponseBuilder response;

	public BaseExceptionMapper() {
		this(Response.Status.INTERNAL_SERVER_ERROR);
	}
	
	public BaseExceptionMapper(Response.Status httpStatus) {
		this.response = Response.status(httpStatus);
	}
	
	/**
	 * Convert the exception into the desired output format based on the headers
	 * @param exception -- The exception to handle
	 * @param headers -- If the outputted content will be application/json then the outputted JSONObject will be 
	 * added to the response as application/json.  If the outputted content will be text/html then the HTML
	 * representation of the exception will be added to the response as text/html.
	 * @return -- Response that can be returned from a web service call
	 */
	public Response toResponse(Throwable exception, HttpHeaders headers) {
		Locale requestedLocale = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
		Response.ResponseBuilder builder = response.clone();
		if (acceptsHtml(headers)) {
			StringBuilder html = HTMLResponseConverter.buildHTML(requestedLocale, exception);
			builder.type(MediaType.TEXT_HTML);
			builder.entity(html);
		}
		else {
			JSONObject jsonObj = JSONResponseConverter.buildJSONObject(requestedLocale, exception);
			builder.type(MediaType.APPLICATION_JSON);
			builder.entity(jsonObj.toString());
		}
		if (Log.getInstance().isLoggable(Level.SEVERE)) {
			// If an NPE or IAE, then log a stack trace of the exception.
			if (exception instanceof NullPointerException || exception instanceof IllegalArgumentException) {
				String message = Messages.getInstance().getDetailedMessage("error.exceptionMapper.APIrequest", 
						exception.getLocalizedMessage());
				Log.getInstance().log(Level.SEVERE, message, exception);
			}
			else if (exception instanceof LocalizableCompositeException) {
				Log.getInstance().warning(Messages.getInstance().getDetailedMessage("error.exceptionMapper.APIrequest", 
						((LocalizableCompositeException)exception).getDetailedMessage(Locale.getDefault())));
			}
			else if (exception instanceof LocalizableRuntimeCompositeException) {
				Log.getInstance().warning(Messages.getInstance().getDetailedMessage("error.exceptionMapper.APIrequest", 
						((LocalizableRuntimeCompositeException)exception).getLocalizedMessage(Locale.getDefault())));
			}
			else {
				String message = Messages.getInstance().getDetailedMessage("error.exceptionMapper.APIrequest", 
						exception.getLocalizedMessage());
				Log.getInstance().severe(message);
			}
		}
		// Built from a copy: building resets the builder, and this mapper serves every request.
		Response realResponse = builder.build();
		Trace.out(realResponse);
		return realResponse;
	}
	
	/**
	 * Does the input request headers accept HTML as a response
	 * @param headers
	 * @return true if the acceptable media types include text/html and the first acceptable media type
	 * is text/html
	 */
	protected static boolean acceptsHtml(HttpHeaders headers) {
		if (headers.getAcceptableMediaTypes() != null 
				&& headers.getAcceptableMediaTypes().size() > 0
				&& headers.getAcceptableMediaTypes().get(0).equals(MediaType.TEXT_HTML_TYPE)) {
			return true;
		}
		return false;
	}

}
