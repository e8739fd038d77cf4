package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.impl.internal.Log;
import com.ibm.cfs.openstack.client.impl.internal.Messages;
import com.ibm.cfs.openstack.client.resources.Link;
import com.ibm.cfs.openstack.client.resources.OpenStackRESTResource;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An abstract {@link OpenStackParser} that should optionally be used by all implementors.
 */
public abstract class OpenStackAbstractParser<T extends OpenStackRESTResource> implements OpenStackParser<T> {

	/** Localized messages. */
	protected static final LocalizedMessages MESSAGES = Messages
			.getInstance();

	/** The logger. */
	protected static final Logger logger = Log.getInstance();

    /** The response from an OpenStack service. */
    protected Response response;
    
    /** The resource. */
    protected T resource;
    
    /** The JSON response from OpenStack. */
    protected JSONObject json;

    /**
     * Constructor.
     * @param response an HTTP {@link Response}
     */
    public OpenStackAbstractParser(Response response) {
        this.response = response;
    }
    
    /**
     * Constructor with a JSONObject. No REST response information will be available.
     * @param json a JSON object.
     */
    public OpenStackAbstractParser(JSONObject json) {
        this.json = json;
    }
    
    /**
     * Called once per parse() for the empty instance that parseResource() fills in.
     */
    protected abstract T newResource();

    /**
     * Parse the HTTP response and create the {@link RESTResource} implementation.
     * @throws OpenStackClientException
     */
    @Override
    public final T parse() throws OpenStackClientException {
        // With nothing to parse, null is returned rather than an empty resource.
        if (response == null && json == null) {
            return null;
        }
        resource = newResource();
        // This can be null.
        resource.setResponse(response);
        // An unsuccessful response skips parseResource(); the returned resource carries only the
        // response.
        if (response != null) {
            if (!response.isSuccessful()) {
                return resource;
            }
            // Try to turn the response into JSON
            String responseEntity = response.getEntity();
            try {
                // A null entity leaves json null, and parseResource() still runs.
                if (responseEntity != null) {
                    json = new JSONObject(responseEntity);
                }
            }
            catch (JSONException e) {
                logger.log(Level.SEVERE, "JSON parsing error", e);
                // The unparseable body text is passed as a message argument.
                throw new OpenStackClientException(e, MESSAGES,"exception.parser.reading.json.response", e.getLocalizedMessage(), responseEntity);
            }
        }
        // Parse the resource
        try {
            parseResource();
        }
        catch (JSONException e) {
            logger.log(Level.SEVERE, "JSON parsing error", e);
            // Report the raw body when there is one; parsers built from JSON fall back to the
            // object's text.
            String tmpResponse = null;
            if (response != null) {
                tmpResponse = response.getEntity();
            }
            else if (json != null) {
                tmpResponse = json.toString();
            }
            throw new OpenStackClientException(e, MESSAGES,"exception.parser.reading.json.response", e.getLocalizedMessage(), tmpResponse);
        }
        return resource;
    }

    /**
     * Parse the HTTP response body and create the resource.
     * @throws OpenStackClientException
     * @throws JSONException
     */
    protected abstract void parseResource() throws OpenStackClientException, JSONException;
    
    /**
     * Convenience method for turning some JSON with a set of String key:value
     * pairs in a JSONObject into an instance of {@link java.util.Properties}.
     * @param jsonWithProps a JSON object containing key:value String pairs.
     * @return An instance of Properties or an empty instance of Properties.
     * @throws JSONException
     */
    protected Properties collectJSONProperties(JSONObject jsonWithProps) throws JSONException {
        
        Properties properties = new Properties();
        if (jsonWithProps != null) {
            
            for(Iterator<?> names = jsonWithProps.keys(); names.hasNext();) {
                String name = (String) names.next();
                // Keys for which optString yields null are skipped, since Properties rejects null
                // values.
                String value = jsonWithProps.optString(name, null);
                if (value != null) {
                    properties.setProperty(name, value);
                }
            }
            return properties;
        }
        else {
            return properties;
        }
    }
    
    /**
     * Determine if one of the OpenStack JSON link objects is a 'next' link.
     * If not, then this is considered to be the end of the resource collection.
     * @param linksJSON a JSON array with JSON link objects.
     * @return true if there are no 'next' links, false otherwise.
     */
    protected boolean isEndOfResourceCollection(JSONArray linksJSON) throws OpenStackClientException, JSONException {
        // A null or empty array means no further pages. The loop does not stop at the first 'next'
        // link, so every entry must still parse.
        boolean endOfResourceCollection = true;
        if (linksJSON != null) {
            for (int i = 0; i < linksJSON.length(); i++) {
                JSONObject linkJSON = linksJSON.getJSONObject(i);
                // Parsed from JSON alone, so the Link carries no response.
                Link link = new LinkParser(linkJSON).parse();
                if (link.isNext()) {
                    endOfResourceCollection = false;
                }
            }
            return endOfResourceCollection;
        }
        else {
            return endOfResourceCollection;
        }
    }

}
