/*
 * Builds a Flavors container from a flavor-list response body: every object in the flavors array
 * goes through FlavorParser, which reads ids, sizes and the optional swap value, and the resulting
 * Flavor objects keep the array's order.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Flavor;
import com.ibm.cfs.openstack.client.resources.Flavors;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to parse a {@link Flavors}.
 */
public class FlavorsParser extends OpenStackAbstractParser<Flavors> {
    
    /**
     * Initializes the Flavors parser with the response body.
     * 
     * @param response The response to parse.
     */
    public FlavorsParser(final Response response) {
        super(response);
    }

    @Override
    protected void parseResource() throws OpenStackClientException, JSONException {
        // getJSONArray rather than optJSONArray, so a body lacking a flavors array fails with a
        // JSONException; an empty array gives an empty list.
        JSONArray flavorsJSON = json.getJSONArray("flavors");
        
        List<Flavor> flavors = new ArrayList<Flavor>();
        for (int i = 0; i < flavorsJSON.length(); i++) {
            JSONObject flavorJSON = flavorsJSON.getJSONObject(i);
            Flavor flavor= new FlavorParser(flavorJSON).parse();
            // Each item is tagged with the response this list parser holds.
            flavor.setResponse(response);
            flavors.add(flavor);
        }
        resource.setFlavors(flavors);
    }

    @Override
    protected Flavors newResource() {
        return new Flavors();
    }
}
