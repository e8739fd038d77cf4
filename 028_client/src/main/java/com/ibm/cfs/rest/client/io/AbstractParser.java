package com.ibm.cfs.rest.client.io;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.internal.Log;
import com.ibm.cfs.rest.client.internal.Messages;
import com.ibm.cfs.rest.client.resources.RESTResource;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.logging.Level;

/**
 * Abstract JSON parser.
 * Extending classes must make returned Resource objects
 */
public abstract class AbstractParser<T extends RESTResource> implements Parser<T> {

    protected static final LocalizedMessages MESSAGES = Messages.getInstance();

    protected Response response;
    protected T resource;

    /** The JSON object parsed from the response entity */
    protected JSONObject json;

    public AbstractParser(Response response) {
        this.response = response;
    }

    /**
     * Creates the resource through {@link #newResource()}, parses the response
     * entity into JSON and calls {@link #parseResource()} on the extending class
     * to fill in the resource's fields.
     *
     * @return the parsed resource, or null if there is no response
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

        /* Invoke extending classes factory method - must be implemented */
        resource = newResource();
        // The response is attached before any check, so a failed response still returns a resource
        // carrying its status. newResource() must not return null.
        resource.setResponse(response);

        /* If response failed, return the resource without content. */
        if (!response.isSuccessful()) {
            // A failed response gives an empty resource, not an exception. Callers must check the
            // attached response.
            Log.getInstance().log(Level.SEVERE, "Response is not successful and will not have representation.");
            Log.getInstance().log(Level.SEVERE, response.toString());
            resource.setResponse(response);
            return resource;
        }

        /* Loads entity into a JSONObject for parsing */
        String responseEntity = response.getEntity();

        // An entity that is not a JSON object stops here with the raw entity in the exception, and
        // parseResource() is never called.
        try {
            json = new JSONObject(responseEntity);
        } catch (JSONException e) {
            Log.getInstance().log(Level.SEVERE, "JSON parsing error", e);
            throw new ParserException(e, MESSAGES, "exception.parser.reading.json.response", e.getLocalizedMessage(), responseEntity);
        }

        /* Use at subclass level to fill the returned resource */
        try {
            // Subclasses read the json field set above. Their JSONException is wrapped under a
            // resource-specific message key.
            this.parseResource();
        } catch (JSONException e) {
            Log.getInstance().log(Level.SEVERE, "JSON parsing error", e);
            throw new ParserException(e, MESSAGES, "exception.parser.create.rest.resource", e.getLocalizedMessage());
        }

        return resource;
    }

    /**
     * Allows the extending class
     * to parse JSON specific to the type that it represents.
     *
     * Method will not be invoked if the response entity cannot be read as JSON.
     *
     * @throws JSONException Error parsing the resource
     */
    protected abstract void parseResource() throws JSONException;

    protected abstract T newResource();

}
