package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.resources.FlavorExtraSpecs;
import com.ibm.cfs.rest.client.Response;

/**
 * Helper class to parse a {@link FlavorExtraSpecs}.
 */
public class FlavorExtraSpecsParser extends OpenStackAbstractParser<FlavorExtraSpecs> {

    /**
     * Initializes the Flavor extra specs parser with the response body.
     * 
     * @param response The response to parse.
     */
    public FlavorExtraSpecsParser(final Response response) {
        super(response);
    }
    
    /**
     * Initializes the Flavor extra specs parser with a JSON object.
     * 
     * @param json The {@link JSONObject} to parse.
     */
    public FlavorExtraSpecsParser(final JSONObject json) {
        super(json);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#parseResource()
     */
    @Override
    protected void parseResource() throws JSONException {
        JSONObject flavorExtraSpecsJSON = json;
        // "extra_specs" is unwrapped when present, so both a full response and an already
        // unwrapped object are accepted.
        JSONObject tmpFlavorJSON = flavorExtraSpecsJSON.optJSONObject("extra_specs");
        if (tmpFlavorJSON != null) {
            flavorExtraSpecsJSON = tmpFlavorJSON;
        }
        
        JSONArray properties = flavorExtraSpecsJSON.names();
        
        // names() gives null for an object with no keys, so an empty extra-specs object leaves the
        // resource with no entries.
        if (properties == null) {
            return;
        }
        
        // Iterate through the properties and save them on the resource
        for (int i = 0; i < properties.length(); i++) {
            String extraSpec = properties.getString(i);
            // Keys whose value is JSON null are skipped, so only keys with a value are stored on
            // the resource.
            if (!flavorExtraSpecsJSON.isNull(extraSpec)) {
                resource.putExtraSpec(extraSpec, flavorExtraSpecsJSON.getString(extraSpec));
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#newResource()
     */
    @Override
    protected FlavorExtraSpecs newResource() {
        return new FlavorExtraSpecs();
    }
}
