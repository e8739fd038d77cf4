package com.ibm.cfs.rest.client.io;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.internal.Log;
import com.ibm.cfs.rest.client.internal.Messages;
import com.ibm.cfs.rest.client.resources.RESTResourceList;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.logging.Level;

/**
 * A JSON parser that understands how to parse a collection of RESTResource objects.
 *
 * All implementing classes must implement the protected method {@link #newList()},
 * which creates an empty list onto which new members will be added, and
 * {@link #parseList()}, which fills that list from the parsed JSON.
 */
public abstract class AbstractListParser<T extends RESTResourceList<?>> implements
		Parser<T> {

	/**
	 * Shared localized bundle for the message keys used by ParserException.
	 */
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();

	protected Response response;
	protected T list;

	/** The JSON object parsed from the response entity */
	protected JSONObject json;

	public AbstractListParser(Response response) {
		this.response = response;
	}

	/**
	 * Creates the list through {@link #newList()}, parses the response entity
	 * into JSON and calls {@link #parseList()} on the extending class to fill
	 * in the associated resource objects.
	 *
	 * @return the parsed list, or null if there is no response
	 * @throws ParserException
	 */
	@Override
	public final T parse() throws ParserException {
		/* In case null response, return null */
		if (response == null) {
			// A null response gives null rather than a ParserException, so callers must check for
			// null.
			return null;
		}

		/* Invoke extending classes list factory method - must be implemented */
		list = newList();
		// The response is attached before any check, so even a failed response returns a list that
		// carries its status. newList() must not return null.
		list.setResponse(response);

		/* If response failed, return the list without content. */
		if (!response.isSuccessful()) {
			// A failed response gives an empty list, not an exception. Callers must check the
			// attached response to tell it apart from a truly empty result.
			Log.getInstance().log(Level.SEVERE,
					"Response is not successful and will not have representation.");
			Log.getInstance().log(Level.SEVERE, response.toString());
			list.setResponse(response);
			return list;
		}

		/* Loads entity into a JSONObject for parsing */
		String responseEntity = response.getEntity();

		// An entity that is not a JSON object stops here with the raw entity in the exception, and
		// parseList() is never called.
		try {
			json = new JSONObject(responseEntity);
		} catch (JSONException e) {
			Log.getInstance().log(Level.SEVERE, "JSON parsing error", e);
			throw new ParserException(e, MESSAGES,
					"exception.parser.reading.json.response",
					e.getLocalizedMessage(), responseEntity);
		}

		/* Use at subclass level to create list of returned resources */
		try {
			// Subclasses read the json field set above. Their JSONException is wrapped under a
			// list-specific message key.
			this.parseList();
		} catch (JSONException e) {
			Log.getInstance().log(Level.SEVERE, "JSON parsing error", e);
			throw new ParserException(e, MESSAGES,
					"exception.parser.create.rest.resource.list",
					e.getLocalizedMessage());
		}

		return list;
	}

	/**
	 * Extending classes must implement this method to create an empty
	 * {@link RESTResourceList RESTResourceList} of the specified type.
	 *
	 * @return The correct list base extension
	 */
	protected abstract T newList();

	/**
	 * Allows the extending class to parse the JSON specific to the list type
	 * that it represents and to fill the list with its members.
	 *
	 * @throws JSONException
	 */
	protected abstract void parseList() throws JSONException;
}
