/*
 * Builds the fixed JSON body for fetching a server's console output; the factory holds no state,
 * so every call yields the same text.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.rest.client.Request;

/**
 * ConsoleLogRequestFactory
 */
public class ConsoleLogRequestFactory extends JSONRequestFactory {
    private static final String CLASS_NAME = ConsoleLogRequestFactory.class.getName();

    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.requests.internal.JSONRequestFactory#createJSONRequest()
     */
    @Override
    public Request createJSONRequest() throws OpenStackClientException {
        JSONObject jsonRequest = new JSONObject();
        try {
            JSONObject jsonLogRequest = new JSONObject();
            // length is set to JSONObject.NULL rather than a number, so the body carries an
            // explicit length key with the library's null marker instead of a line limit.
            jsonLogRequest.put("length", JSONObject.NULL);
            jsonRequest.putOpt("os-getConsoleOutput", jsonLogRequest);
        } catch (Exception e) {
            processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
        }
        return new Request(jsonRequest.toString());
    }

}
