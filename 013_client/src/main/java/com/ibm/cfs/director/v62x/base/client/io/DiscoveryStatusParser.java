/*
 * Builds a DiscoveryStatus from a Director response or from one JSON object. parse returns null
 * with no source, and a status holding only the response when that response failed. Otherwise it
 * returns one filled from the discovery fields, with IPAddress and ResourceTypes read as arrays
 * and the rest as single properties.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.base.client.resources.DiscoveryStatus;
import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * DiscoveryStatusParser takes a Response from a Director applaince and creates a DiscoveryStatus object
 */
public class DiscoveryStatusParser extends AbstractParser<DiscoveryStatus> {

    public DiscoveryStatusParser(Response response) throws ParserException {
        super(response);
    }

    public DiscoveryStatusParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public DiscoveryStatus parse() throws ParserException {
        if (response == null && json == null)
            return null;

        DiscoveryStatus status = new DiscoveryStatus();
        status.setResponse(response);

        if (response != null && !response.isSuccessful())
            return status;

        // DiscoveryID feeds both the discovery id and the generic resource id, so both hold the
        // same value.
        status.setDiscoveryId(getProperty("DiscoveryID"));
        status.setId(getProperty("DiscoveryID"));
        status.setIpAddresses(getArrayProperty("IPAddress"));
        status.setLastUpdated(getProperty("LastUpdated"));
        status.setPercentComplete(getProperty("PercentComplete"));
        status.setResourceTypes(getArrayProperty("ResourceTypes"));
        status.setStatus(getProperty("DiscoveryStatus"));
        status.setURI(getProperty("uri"));

        return status;
    }
}
