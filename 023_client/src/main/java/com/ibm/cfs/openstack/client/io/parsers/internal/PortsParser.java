/*
 * Builds a Ports collection from an OpenStack port list: parse() loads the HTTP body into json,
 * then each element of "ports" is turned into a Port by a PortParser and gathered in array order.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.openstack.client.resources.Ports;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * A <i>factory</i> for creating a {@link Ports}.
 */
public class PortsParser extends OpenStackAbstractParser<Ports> {

    /**
     * Constructor.
     * @param response an HTTP {@link Response}
     */
    public PortsParser(Response response) {
        super(response);
    }

    @Override
    protected void parseResource() throws OpenStackClientException, JSONException {

        JSONArray portsJSON = json.getJSONArray("ports");
        List<Port> ports = new ArrayList<Port>();
        
        for (int i = 0; i < portsJSON.length(); i++) {

            JSONObject portJSON = portsJSON.getJSONObject(i);

            // A PortParser built from JSON has no response of its own; attaching the outer
            // response here keeps each port linked to the HTTP call.
            Port port = new PortParser(portJSON).parse();
            port.setResponse(response);
            
            ports.add(port);
        }
        resource.setPorts(ports);
    }

	@Override
	protected Ports newResource() {
		return new Ports();
	}

}
