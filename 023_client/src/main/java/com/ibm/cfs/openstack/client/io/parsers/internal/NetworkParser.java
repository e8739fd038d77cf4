/*
 * Maps one OpenStack network JSON object onto a Network resource, either from an HTTP response
 * through the inherited parse() or from a list element handed over by NetworksParser.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * A parser for a {@link Network} resource. This parser can parse
 * responses from OpenStack where a single resource is returned.
 */
public class NetworkParser extends OpenStackAbstractParser<Network> {

    public NetworkParser(Response response) {
        super(response);
    }

    public NetworkParser(JSONObject json) {
        super(json);
    }

    @Override
    protected void parseResource() throws OpenStackClientException, JSONException {
        JSONObject networkJSON = json;

        // Accepts both the single-resource form wrapped in a "network" object and the bare objects
        // found inside a list response.
        JSONObject tmpNetworkJSON = networkJSON.optJSONObject("network");
        if (tmpNetworkJSON != null) {
            networkJSON = tmpNetworkJSON;
        }
        resource.setId(networkJSON.optString("id"));
        resource.setName(networkJSON.optString("name"));
        resource.setAdminStateUp(networkJSON.optBoolean("admin_state_up"));
        resource.setStatus(networkJSON.optString("status"));
        resource.setShared(networkJSON.optBoolean("shared"));
        resource.setTenantId(networkJSON.optString("tenant_id"));
        resource.setNetworkType(networkJSON.optString("provider:network_type"));
        resource.setPhysicalNetwork(networkJSON.optString("provider:physical_network"));
        // A segmentation id that is absent or not numeric becomes 0, as with the null shown in the
        // list example.
        resource.setVlanId(networkJSON.optInt("provider:segmentation_id", 0));

        // Unlike the other fields, "subnets" is required: without it JSONException aborts the
        // whole parse; each entry is read as a subnet id string, in array order.
        JSONArray subnetsJSON = networkJSON.getJSONArray("subnets");
        List<String> subnetUUIDs = new ArrayList<String>();
        for (int i = 0; i < subnetsJSON.length(); i++) {
            subnetUUIDs.add(subnetsJSON.getString(i));
        }
        resource.setSubnets(subnetUUIDs);
    }

    @Override
    protected Network newResource() {
        return new Network();
    }

}
