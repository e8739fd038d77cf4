package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.Hypervisors;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to parse a {@link Hypervisors}.
 */
public class HypervisorsParser extends OpenStackAbstractParser<Hypervisors> {

    /**
     * Initializes the Hypervisors parser with the response body.
     * 
     * @param response The response to parse.
     */
    public HypervisorsParser(final Response response) {
        super(response);
    }
    
    /**
     * Initializes the Hypervisors parser with a JSON object.
     * 
     * @param json The {@link JSONObject} to parse.
     */
    public HypervisorsParser(final JSONObject json) {
        super(json);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#parseResource()
     */
    @Override
    protected void parseResource() throws OpenStackClientException, JSONException {
        // getJSONArray throws JSONException when "hypervisors" is absent, so such a response fails
        // the parse instead of giving an empty list.
        JSONArray hypervisorsJSON = json.getJSONArray("hypervisors");
        
        List<Hypervisor> hypervisors = new ArrayList<Hypervisor>();
        for (int i = 0; i < hypervisorsJSON.length(); i++) {
            JSONObject hypervisorJSON = hypervisorsJSON.getJSONObject(i);
            Hypervisor hypervisor = new HypervisorParser(hypervisorJSON).parse();
            // Each hypervisor is parsed from a bare JSONObject, so the enclosing list response is
            // attached to it here. Order follows the JSON array.
            hypervisor.setResponse(response);
            hypervisors.add(hypervisor);
        }
        resource.setHypervisors(hypervisors);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#newResource()
     */
    @Override
    protected Hypervisors newResource() {
        return new Hypervisors();
    }
}
