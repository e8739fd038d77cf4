package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.resources.Flavor;
import com.ibm.cfs.rest.client.Response;

/**
 * Helper class to parse a {@link Flavor}.
 */
public class FlavorParser extends OpenStackAbstractParser<Flavor> {

    /**
     * Initializes the Flavor parser with the response body.
     * 
     * @param response The response to parse.
     */
    public FlavorParser(final Response response) {
        super(response);
    }
    
    /**
     * Initializes the Flavor parser with a JSON object.
     * 
     * @param json The {@link JSONObject} to parse.
     */
    public FlavorParser(final JSONObject json) {
        super(json);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#parseResource()
     */
    @Override
    protected void parseResource() throws JSONException {
        JSONObject flavorJSON = json;
        // A single-flavor response nests its fields under "flavor". FlavorsParser passes list
        // entries with no wrapper, so unwrapping happens only when the key exists.
        JSONObject tmpFlavorJSON = flavorJSON.optJSONObject("flavor");
        if (tmpFlavorJSON != null) {
            flavorJSON = tmpFlavorJSON;
        }

        resource.setId(flavorJSON.optString("id"));
        resource.setName(flavorJSON.optString("name"));
        resource.setNumCPUs(flavorJSON.optInt("vcpus"));
        resource.setMemorySizeMB(flavorJSON.optLong("ram"));
        resource.setDiskSizeGB(flavorJSON.optLong("disk"));
        // Missing numeric keys fall back to the opt* default of zero rather than failing the
        // parse.
        resource.setEphemeralDiskSizeGB(flavorJSON.optLong("OS-FLV-EXT-DATA:ephemeral"));

        // The swap value is an empty string if the flavor doesn't have a swap disk size set
        String swapSpace = flavorJSON.optString("swap");
        if (!swapSpace.isEmpty()) {
            // Long.valueOf throws NumberFormatException for a non-numeric swap string, and it is
            // not caught here. A swap of "512" sets 512 MB.
            resource.setSwapSpaceMB(Long.valueOf(swapSpace));
        }        
    }
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#newResource()
     */
    @Override
    protected Flavor newResource() {
        return new Flavor();
    }
}
