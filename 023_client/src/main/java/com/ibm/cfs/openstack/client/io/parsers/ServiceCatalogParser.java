/*
 * Turns the top-level catalog array of an authentication response into a ServiceCatalog. Each
 * array element goes to ServiceParser, and each resulting Service is given this parser's response.
 * Keystone v2 puts the array under "serviceCatalog" and v3 under "catalog".
 */
package com.ibm.cfs.openstack.client.io.parsers;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser;
import com.ibm.cfs.openstack.client.resources.Service;
import com.ibm.cfs.openstack.client.resources.ServiceCatalog;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser for the JSON response related to {@link ServiceCatalog} objects.
 */
public class ServiceCatalogParser extends OpenStackAbstractParser<ServiceCatalog>{
	
	public ServiceCatalogParser(Response response) {
		super(response);
	}

	@Override
	protected void parseResource() throws OpenStackClientException,
			JSONException {
		JSONArray serviceCatalogJSON = json.getJSONArray("serviceCatalog");
		// The v3 fallback is reached only when getJSONArray returns null for a missing
		// "serviceCatalog" key. If it throws instead, the exception leaves parseResource before
		// this check.
		if (serviceCatalogJSON==null) {
			serviceCatalogJSON = json.getJSONArray("catalog");
			logger.finest("Keystone V3 authentication is used. The response JSON key is 'catalog'");
		}
		List<Service> services = new ArrayList<Service>();
		for (int i=0; i< serviceCatalogJSON.length(); i++) {
			JSONObject serviceJSON = serviceCatalogJSON.getJSONObject(i);
			Service service = new ServiceParser(serviceJSON).parse();
			service.setResponse(response);
			services.add(service);
		}
		resource.setServices(services);
	}

	@Override
	protected ServiceCatalog newResource() {
		return new ServiceCatalog();
	}
}
