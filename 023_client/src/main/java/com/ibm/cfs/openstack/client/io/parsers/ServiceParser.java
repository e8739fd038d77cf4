/*
 * Builds one Service from a catalog entry. The type is mapped through
 * Service.ServiceType.getEnumValueFromString, and name and the v3-only id are copied. Each element
 * of the "endpoints" array is parsed by EndpointParser and given this parser's response.
 * ServiceCatalogParser drives it once per catalog element.
 */
package com.ibm.cfs.openstack.client.io.parsers;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser;
import com.ibm.cfs.openstack.client.resources.Endpoint;
import com.ibm.cfs.openstack.client.resources.Service;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser for the JSON response related to {@link Service} objects.
 */
public class ServiceParser extends OpenStackAbstractParser<Service> {

	public ServiceParser(Response response) {
		super(response);
	}
	
	public ServiceParser(JSONObject json) {
		super(json);
	}

	@Override
	protected void parseResource() throws OpenStackClientException,
			JSONException {
		JSONObject serviceJSON = json;
		resource.setType(Service.ServiceType.getEnumValueFromString(serviceJSON.optString("type")));
		resource.setName(serviceJSON.optString("name"));
		// Unlike the other keys, "endpoints" goes through getJSONArray rather than an opt method.
		// The list is created before the loop, so an empty array still gives a non-null, empty
		// endpoint list.
		JSONArray endpointsJSON = serviceJSON.getJSONArray("endpoints");
		List<Endpoint> endpoints = new ArrayList<Endpoint>();
		for (int i=0; i< endpointsJSON.length(); i++) {
			JSONObject endpointJSON = endpointsJSON.getJSONObject(i);
			Endpoint endpoint = new EndpointParser(endpointJSON).parse();
			endpoint.setResponse(response);
			endpoints.add(endpoint);
		}
		resource.setEndpoints(endpoints);
		
		resource.setId(serviceJSON.optString("id")); //Keystone V3
	}

	@Override
	protected Service newResource() {
		return new Service();
	}
}
