package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.resources.ConsoleLog;
import com.ibm.cfs.rest.client.Response;

/**
 * Helper class to parse a {@link ConsoleLog}.
 */
public class ConsoleLogParser extends OpenStackAbstractParser<ConsoleLog> {

    /**
     * Initializes the Console Log parser with the response body.
     * 
     * @param response The response to parse.
     */
    public ConsoleLogParser(final Response response) {
        super(response);
    }

    /**
     * Initializes the Console Log parser with a JSON object.
     * 
     * @param json The {@link JSONObject} to parse.
     */
    public ConsoleLogParser(final JSONObject json) {
        super(json);
    }

    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#parseResource()
     */
    @Override
    protected void parseResource() throws JSONException {
        // The console output is read from the top level of the JSON. No wrapper object is
        // unwrapped here, unlike the other single-resource parsers.
        JSONObject serverJSON = json;
        
        // optString copes with a missing "output" key instead of throwing, so a response without
        // it still yields a ConsoleLog.
        resource.setLogData(serverJSON.optString("output"));
    }
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#newResource()
     */
    @Override
    protected ConsoleLog newResource() {
        return new ConsoleLog();
    }
}
