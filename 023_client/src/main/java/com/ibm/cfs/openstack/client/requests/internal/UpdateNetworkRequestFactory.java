/*
 * Builds a network update body that sends only the network name, nested as
 * {"network":{"name":...}}. A null or empty name leaves the inner object empty, giving
 * {"network":{}}, and no other Network attribute is read.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.util.Assertions;

public class UpdateNetworkRequestFactory extends JSONRequestFactory {

    private static final String CLASS_NAME = UpdateNetworkRequestFactory.class.getName();

    private Network network;

    public UpdateNetworkRequestFactory(Network network) {
        // The network is passed to Assertions.assertNotNull before it is stored.
        Assertions.assertNotNull(Network.class,
                "network",
                network);

        this.network = network;
    }

    @Override
    public Request createJSONRequest() throws OpenStackClientException {
        JSONObject jsonNetwork = new JSONObject();
        try {
            // e.g.
            // {"network":{"name": "net1"}}
            JSONObject jsonDetail = new JSONObject();
            if (network.getName() != null
                    && !network.getName().isEmpty()) {
                jsonDetail.put("name", network.getName());
            }

            jsonNetwork.put("network", jsonDetail);
        } catch (Exception e) {
            super.processJSONRequestException(CLASS_NAME,
                    "createJSONRequest",
                    e);
        }
        // Reached only when building succeeded, because the catch path always throws.
        return new Request(jsonNetwork.toString());
    }
}
