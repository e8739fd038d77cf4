package com.ibm.cfs.license.exceptions;

import com.ibm.cfs.license.utils.Messages;
import com.ibm.cfs.util.nls.LocalizableDetailedException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * 
 * This exception will be thrown when a requested resource is not found. It
 * produces a Response with HTTP code 404; if other Response than this is
 * desired, then the WebApplicationException must be used.
 * 
 * 
 */
public class ResourceNotFoundException extends WebApplicationException
		implements LocalizableDetailedException {
	private final static LocalizedMessages MESSAGES = Messages.getInstance();

	private static final long serialVersionUID = 1L;

	/**
	 * Every lookup shares this key; the other texts add ".explanation" or ".response", e.g.
	 * "exception.resource.notfound.response".
	 */
	private static final String messageKey = "exception.resource.notfound";

	private String resourceId;
	/**
	 * Construct with a default not found message and no cause.
	 * 
	 * @param id the id of the resource that was not found
	 * @param locale the requested locale
	 */
	public ResourceNotFoundException(String id, Locale locale) {
		// The 404 body is resolved once here, in this locale with the id as replacement; later
		// locale lookups do not change what is sent.
		super(Response.status(Response.Status.NOT_FOUND).entity(MESSAGES.getString(locale, messageKey, id)).language(locale).build());
		this.resourceId = id;
	}

	/**
	 * Gets the human readable description of the error in the specified locale
	 */
	@Override
	public String getLocalizedMessage(Locale locale) {
		// Resolved fresh for each call, so it can differ in language from the response body.
		return MESSAGES.getString(locale, messageKey, resourceId);

	}

	/**
	 * Gets the extended description of the error in the specified locale, or
	 * null if one is not provided.
	 */
	@Override
	public String getExplanation(Locale locale) {
		return MESSAGES.getString(locale, messageKey + ".explanation", resourceId);
	}

	/**
	 * Gets the user response message which indicates the actions the user can
	 * take to correct the error, in the specified locale, or null if one is not
	 * provided.
	 */
	@Override
	public String getResponse(Locale locale) {
		return MESSAGES.getString(locale, messageKey + ".response", resourceId);
	}

}
