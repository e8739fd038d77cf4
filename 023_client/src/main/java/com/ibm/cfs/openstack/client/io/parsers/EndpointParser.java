/*
 * Reads one endpoint JSON object into an Endpoint, copying both the Keystone v2 URL fields
 * (adminURL, internalURL, publicURL) and the v3 fields (interface, url, legacy_endpoint_id), so
 * one parser serves either catalog format. ServiceParser builds it from a catalog element through
 * the JSONObject constructor.
 */
package com.ibm.cfs.openstack.client.io.parsers;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser;
import com.ibm.cfs.openstack.client.resources.Endpoint;
import com.ibm.cfs.rest.client.Response;

/**
 * Parser for the JSON response related to {@link Endpoint} objects.
 */
public class EndpointParser extends OpenStackAbstractParser<Endpoint> {

	public EndpointParser(Response response) {
		super(response);
	}
	
	public EndpointParser(JSONObject json) {
		super(json);
	}

	@Override
	protected void parseResource() throws OpenStackClientException,
			JSONException {

		// Every key is read with optString, so the v3 setters still run on a v2 object and the v2
		// setters on a v3 object, each getting optString's result for a missing key.
		JSONObject endpointJSON = json;
		resource.setAdminURL(endpointJSON.optString("adminURL"));
		resource.setInternalURL(endpointJSON.optString("internalURL"));
		resource.setPublicURL(endpointJSON.optString("publicURL"));
		resource.setRegion(endpointJSON.optString("region"));
		resource.setId(endpointJSON.optString("id")); 
		
		//Keystone V3
		resource.setEndpointInterface(endpointJSON.optString("interface")); 
		resource.setUrl(endpointJSON.optString("url")); 
		resource.setLegacyEndpointId(endpointJSON.optString("legacy_endpoint_id")); 
	}

	@Override
	protected Endpoint newResource() {
		return new Endpoint();
	}
}
