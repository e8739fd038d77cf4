package com.ibm.cfs.license.exceptions;

import com.ibm.cfs.license.utils.Log;
import com.ibm.cfs.license.utils.Messages;
import com.ibm.cfs.util.nls.LocalizableDetailedException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * 
 * This exception is thrown when an unrecoverable error occurs during a request
 * to a REST API.
 * 
 * 
 */
public class WebServicesException extends WebApplicationException
		implements LocalizableDetailedException {
	private final static LocalizedMessages MESSAGES = Messages.getInstance();

	private static final long serialVersionUID = 1L;

	private String message;

	protected Response.Status status;

	private Locale requestedLocale;

	private String messageKey;
	private Object[] replacements;

	/**
	 * Construct a new WebServicesException with the specified underlying e and
	 * the message for the e.
	 * 
	 * @param e the cause
	 * @param locale the requested locale
	 */
	public WebServicesException(Exception e, Locale locale) {
		// e must not be null; the message comes from the cause and may be null, and the status is
		// fixed at 500.
		super(e, Response.Status.INTERNAL_SERVER_ERROR);
		requestedLocale = locale;
		message = e.getMessage();
		status = Response.Status.INTERNAL_SERVER_ERROR;
		Log.getInstance().fine(message);
	}

	/**
	 * Construct the exception with the specified message and the underlying e
	 * 
	 * @param msg the detailed message
	 * @param e the cause
	 * @param locale the requested locale
	 */
	public WebServicesException(String msg, Exception e, Locale locale) {
		super(e, Response.Status.INTERNAL_SERVER_ERROR);
		message = msg;
		requestedLocale = locale;
		status = Response.Status.INTERNAL_SERVER_ERROR;
		Log.getInstance().fine(message);
	}

	/**
	 * Creates a WebServicesException with a message catalog exception.
	 * 
	 * @param locale the requested locale
	 * @param messageKey The key of the message in the message bundle
	 */
	public WebServicesException(Locale locale, String messageKey) {
		// The cast passes a null array, not an array holding one null.
		this(Response.Status.INTERNAL_SERVER_ERROR, locale, messageKey, (Object[]) null);
	}

	/**
	 * Creates a WebServicesException with a message catalog exception.
	 * 
	 * @param locale the requested locale
	 * @param messageKey The key of the message in the message bundle
	 * @param replacements Message Replacements (e.g. {0}, {1}...) used in the
	 *        message catalog if the key is for a constructed message
	 */
	public WebServicesException(Locale locale, String messageKey,
			Object... replacements) {
		this(Response.Status.INTERNAL_SERVER_ERROR, locale, messageKey, replacements);
	}

	/**
	 * Creates a WebServicesException with a HTTP status code and a message
	 * catalog exception.
	 * @param responseStatus The HTTP status code
	 * @param locale the requested locale
	 * @param messageKey The key of the message in the message bundle
	 */
	public WebServicesException(Response.Status responseStatus, Locale locale,
			String messageKey) {
		this(responseStatus, locale, messageKey, (Object[]) null);
	}

	/**
	 * Creates a WebServicesException with a HTTP status code and a message
	 * catalog exception.
	 * @param responseStatus The HTTP status code
	 * @param locale the requested locale
	 * @param messageKey The key of the message in the message bundle
	 * @param replacements Message Replacements (e.g. {0}, {1}...) used in the
	 *        message catalog if the key is for a constructed message
	 */
	public WebServicesException(Response.Status responseStatus, Locale locale,
			String messageKey, Object... replacements) {
		// The status chosen by the caller lives only in this field, and getResponse() reads it
		// from here.
		message = MESSAGES.getString(locale, messageKey, replacements);
		status = responseStatus;
		requestedLocale = locale;
		this.messageKey = messageKey;
		this.replacements = replacements;
		// The log uses the server default locale, not the requested one, so the catalog is read
		// twice.
		Log.getInstance().fine(MESSAGES.getString(Locale.getDefault(),
				messageKey, replacements));
	}

	/**
	 * Creates a WebServicceException with a message catalog exception.
	 * @param cause The underlying cause
	 * @param locale the requested locale
	 * @param messageKey The key of the message in the message bundle
	 * @param replacements Message Replacements (e.g. {0}, {1}...) used in the
	 *        message catalog if the key is for a constructed message
	 */
	public WebServicesException(Throwable cause, Locale locale,
			String messageKey, Object... replacements) {
		// Unlike the other catalog constructors, this one always uses 500 and writes no log line.
		super(cause);
		message = MESSAGES.getString(locale, messageKey, replacements);
		status = Response.Status.INTERNAL_SERVER_ERROR;
		requestedLocale = locale;
		this.messageKey = messageKey;
		this.replacements = replacements;
	}

	/**
	 * return a Response which contains a html version of this exception's
	 * information; the stack trace of any cause is written to the log.
	 */
	public Response getResponse() {
		// All three labels are resolved in the locale given at construction, not at response time.
		String error = MESSAGES.getString(requestedLocale, "error.in.ws");

		String causedBy = MESSAGES.getString(requestedLocale, "caused.by");
		String stack = MESSAGES.getString(requestedLocale, "stack.trace");

		StringWriter writer = new StringWriter();

		writer.append("<p>");
		writer.append(error);
		writer.append("<p><p><blockquote>");
		writer.append(message);
		writer.append("</blockquote></p>");

		// The cause section is added only when a cause exists; its stack trace goes to the log.
		if (getCause() != null) {
			writer.append("<p>");
			writer.append(causedBy);
			writer.append("</p><p><blockquote>");
			writer.append(stack);
			writer.append("</p><p><code>");
			// PrintWriter over a Writer adds no buffer, so the trace is already in the
			// StringWriter without a flush.
			StringWriter trace = new StringWriter();
			getCause().printStackTrace(new PrintWriter((trace)));
			Log.getInstance().fine(trace.toString());
			writer.append("</code></blockquote></p>");
		}

		return Response.status(status).entity(writer.toString())
				.type("text/html").build();
	}

	/**
	 * get the message for this exception
	 */
	@Override
	public String getMessage() {
		// Returns the stored text, which may be null, in place of the message the superclass would
		// give.
		return message;
	}

	/**
	 * Gets the human readable description of the error in the specified locale
	 */
	@Override
	public String getLocalizedMessage(Locale locale) {
		// Catalog-built exceptions are re-resolved per locale; the others return the fixed
		// message.
		if (messageKey != null) {
			return MESSAGES.getString(locale, messageKey, replacements);
		} else {
			return message;
		}
	}

	/**
	 * Gets the extended description of the error in the specified locale, or
	 * null if one is not provided.
	 */
	@Override
	public String getExplanation(Locale locale) {
		if (messageKey != null) {
			return MESSAGES.getString(locale, messageKey + ".explanation",
					replacements);
		} else {
			return null;
		}
	}

	/**
	 * Gets the user response message which indicates the actions the user can
	 * take to correct the error, in the specified locale, or null if one is not
	 * provided.
	 */
	@Override
	public String getResponse(Locale locale) {
		if (messageKey != null) {
			return MESSAGES.getString(locale, messageKey + ".response",
					replacements);
		} else {
			return null;
		}
	}

}
