/*
 * Builds one VirtualServer from a whole response or from one array element passed in by
 * VirtualServerListParser. After unwrapping an optional "virtualServer" key it reads flat values,
 * nested uri values, three fields of the nested state object and a label/value property list.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class VirtualServerParser extends AbstractParser<VirtualServer> {
    public VirtualServerParser(Response response) throws ParserException {
        super(response);
    }

    public VirtualServerParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public VirtualServer parse() throws ParserException {
        // Null only when neither a response nor JSON is present.
        if (response == null && json == null) return null;

        VirtualServer vs = new VirtualServer();
        vs.setResponse(response);
        // A failed response yields a VirtualServer carrying only the response.
        if (response != null && !response.isSuccessful()) return vs;
        
        // The unwrap must happen before the reads below so wrapped and bare forms give the same
        // fields.
        if (json.has("virtualServer")) {
            json = getObject("virtualServer");
        }

        vs.setCustomizationUri(getSingleValInObject("customization", "uri"));
        vs.setId(getProperty("oid"));
        vs.setMetricsUri(getSingleValInObject("metrics", "uri"));
        vs.setName(getProperty("name"));
        // Each element of "properties" gives one label/value pair.
        vs.setProperties(collectLabelValueProperties(getArray("properties"), "label", "value"));
        // Label, id and job all come from the same nested state object.
        vs.setState(getSingleValInObject("state", "label"));
        vs.setStateId(getSingleValInObject("state", "id"));
        vs.setJobUri(getSingleValInObject("state", "job"));
        vs.setURI(getProperty("uri"));
        vs.setPowerManagementUri(getSingleValInObject("powerManagement", "uri"));

        return vs;
    }
}
