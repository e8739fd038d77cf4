/*
 * Builds an AccessStatus from a Director response or from a single JSON object. parse returns null
 * when neither source is set, and an AccessStatus holding only the response when that response
 * failed. Otherwise it copies the access state, action type, completion status, resource OID,
 * last-updated value and URI from the JSON. It derives the id from the uri value with
 * RequestUtils.parseOIDFromLocationHeader.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.base.client.resources.AccessStatus;
import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;
import com.ibm.cfs.rest.client.io.RequestUtils;

/**
 * AccessStatusParser takes a Response from a Director applaince and creates an AccessStatus object
 */
public class AccessStatusParser extends AbstractParser<AccessStatus> {

    public AccessStatusParser(Response response) throws ParserException {
        super(response);
    }

    public AccessStatusParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public AccessStatus parse() throws ParserException {
        if (response == null && json == null)
            return null;

        AccessStatus access = new AccessStatus();
        access.setResponse(response);

        // A parser built from a JSON object has no response, so it skips this check and always
        // reads the fields.
        if (response != null && !response.isSuccessful())
            return access;

        access.setAccessState(getProperty("AccessState"));
        access.setActionType(getProperty("ActionType"));
        access.setCompletionStatus(getProperty("CompletionStatus"));
        access.setResourceId(getProperty("ResourceOID"));

        // Set the id and URI
        access.setId(RequestUtils.parseOIDFromLocationHeader(getProperty("uri")));
        access.setLastUpdated(getProperty("LastUpdated"));
        access.setURI(getProperty("uri"));

        return access;
    }

}
