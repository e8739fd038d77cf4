package com.ibm.cfs.license.exceptions;

import com.ibm.cfs.license.utils.Log;
import com.ibm.cfs.license.utils.Messages;
import com.ibm.cfs.util.nls.LocalizableDetailedException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * 
 * This exception is thrown when client side sent an incorrect request.
 * 
 */
public class BadRequestException extends WebApplicationException
		implements LocalizableDetailedException {
	private final static LocalizedMessages MESSAGES = Messages.getInstance();

	private static final long serialVersionUID = 1L;

	private String message;

	protected static final Response.Status status = Response.Status.BAD_REQUEST;

	private String messageKey;
	private Object[] replacements;

	/**
	 * Construct a the exception with the underlying cause
	 * @param e the cause
	 */
	public BadRequestException(Exception e) {
		// e must not be null, since its message is read at once; the stored message is null when
		// the cause has none.
		super(e);
		message = e.getMessage();
		Log.getInstance().fine(e.getMessage());
	}

	/**
	 * Creates a BadRequestException with the specified message associated
	 * with it.
	 * @param msg the message
	 */
	public BadRequestException(String msg) {
		// No message key is kept here, so getLocalizedMessage returns msg unchanged and
		// getExplanation and getResponse return null.
		message = msg;
		Log.getInstance().fine(msg);
	}

	/**
	 * Creates a BadRequestException with a message catalog exception.
	 * @param messageKey The key of the message in the message bundle
	 */
	public BadRequestException(Locale locale, String messageKey) {
		// The cast passes a null array, not a one-element array holding null.
		this(locale, messageKey, (Object[]) null);
	}

	/**
	 * Creates a BadRequestException with a message catalog exception.
	 * @param messageKey The key of the message in the message bundle
	 * @param replacements Message replacements (ex. {0}, {1}...) used in the
	 *        messate catalog if the key is for a constructed message
	 */
	public BadRequestException(Locale locale, String messageKey,
			Object... replacements) {
		// The body text uses the caller's locale, while the log line below looks the key up again
		// in the server default locale.
		message = MESSAGES.getString(locale, messageKey, replacements);
		this.messageKey = messageKey;
		this.replacements = replacements;
		Log.getInstance().fine(MESSAGES.getString(Locale.getDefault(),
				messageKey, replacements));
	}

	/**
	 * Return a Response which contains the message of this exception as html.
	 * @return The Response associated with this exception
	 */
	public Response getResponse() {

		// Always status 400, with the stored message as a text/html body.
		return Response.status(status).entity(message).type("text/html")
				.build();
	}

	/**
	 * Gets the human readable description of the error in the specified locale
	 */
	@Override
	public String getLocalizedMessage(Locale locale) {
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
			// Uses the key plus a suffix, e.g. "bad.key" gives "bad.key.explanation", with the
			// same replacements.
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
