/*
 * Builds a Networks collection from an OpenStack network list response. The inherited parse()
 * turns the HTTP body into json and calls parseResource, which delegates each array element to a
 * NetworkParser and collects the results in response order. A response that is not successful
 * comes back as a Networks without networks, carrying only that response.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.openstack.client.resources.Networks;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * A <i>factory</i> for creating a {@link Networks}.
 */
public class NetworksParser extends OpenStackAbstractParser<Networks> {

    /**
     * Constructor.
     * @param response an HTTP {@link Response}
     */
    public NetworksParser(Response response) {
        super(response);
    }

    @Override
    protected void parseResource() throws OpenStackClientException, JSONException {

        /*
         * Example:
        {
            "networks": [
                {
                    "status": "ACTIVE",
                    "subnets": [
                        "54d6f61d-db07-451c-9ab3-b9609b6b6f0b"
                    ],
                    "name": "private-network",
                    "provider:physical_network": null,
                    "admin_state_up": true,
                    "tenant_id": "4fd44f30292945e481c7b8a0c8908869",
                    "provider:network_type": "local",
                    "router:external": true,
                    "shared": true,
                    "id": "d32019d3-bc6e-4319-9c1d-6722fc136a22",
                    "provider:segmentation_id": null
                }                
            ]
        }
*/
        JSONArray networksJSON = json.getJSONArray("networks");
        // Filled in array order; an empty array yields an empty list, not null.
        List<Network> networks = new ArrayList<Network>();
        
        for (int i = 0; i < networksJSON.length(); i++) {

            JSONObject networkJSON = networksJSON.getJSONObject(i);

            // Each element is parsed on its own, so one network lacking a "subnets" array fails
            // the whole list.
            Network network = new NetworkParser(networkJSON).parse();
            // Child parsers built from JSON have no response, so the list's response is copied
            // onto each network.
            network.setResponse(response);
            
            networks.add(network);
        }
        resource.setNetworks(networks);
    }

	@Override
	protected Networks newResource() {
		return new Networks();
	}

}
