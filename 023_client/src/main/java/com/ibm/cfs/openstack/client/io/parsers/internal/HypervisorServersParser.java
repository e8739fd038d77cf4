package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.HypervisorServers;
import com.ibm.cfs.rest.client.Response;

/**
 * Helper class to parse a {@link HypervisorServers}.
 */
public class HypervisorServersParser extends OpenStackAbstractParser<HypervisorServers> {

    /**
     * Initializes the Hypervisor servers parser with the response body.
     * 
     * @param response The response to parse.
     */
    public HypervisorServersParser(final Response response) {
        super(response);
    }
    
    /**
     * Initializes the Hypervisor servers parser with a JSON object.
     * 
     * @param json The {@link JSONObject} to parse.
     */
    public HypervisorServersParser(final JSONObject json) {
        super(json);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#parseResource()
     */
    @Override
    protected void parseResource() throws OpenStackClientException, JSONException {
        JSONObject hypervServers = null;
        // Only the first entry of "hypervisors" is read; any further entries in the array are
        // ignored.
        JSONArray tmpHyperServers = json.optJSONArray("hypervisors");
        if (tmpHyperServers != null) {
            hypervServers = tmpHyperServers.getJSONObject(0);
        }

        resource.setId(hypervServers.optString("id"));
        resource.setHostName(hypervServers.optString("hypervisor_hostname"));
                
        //parse servers
        JSONArray servers = hypervServers.optJSONArray("servers");
        // A missing "servers" key leaves the server list empty.
        if (servers != null) {
            for (int i = 0; i < servers.length(); i++) {
                JSONObject serverJSON = servers.getJSONObject(i);
                String uuid = serverJSON.optString("uuid");
                String name = serverJSON.optString("name");
                if (uuid != null && name != null) {
                    // Servers are built by the resource and added in the order they appear in the
                    // array.
                    HypervisorServers.SimpleServer ss = resource.createServer(uuid, name);
                    resource.addServer(ss);
                }
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#newResource()
     */
    @Override
    protected HypervisorServers newResource() {
        return new HypervisorServers();
    }
}
