/*
 * Parses a subnet list response. Each object in the "subnets" array is handed to SubnetParser,
 * given the list's response, and added in array order; the finished list is then stored on the
 * Subnets resource.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Subnet;
import com.ibm.cfs.openstack.client.resources.Subnets;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

public class SubnetsParser extends OpenStackAbstractParser<Subnets> {
	
	public SubnetsParser(Response response){
		super(response);
	}

	@Override
	protected void parseResource() throws OpenStackClientException, JSONException {
		JSONArray subnetsJSON = this.json.getJSONArray("subnets");
		List<Subnet> subnets = new ArrayList<Subnet>();
		for(int i=0; i<subnetsJSON.length(); i++) {
			JSONObject subnetJSON = subnetsJSON.getJSONObject(i);
			// The nested parser sees only this element's object; the list-level response is
			// attached on the next line.
			Subnet subnet = new SubnetParser(subnetJSON).parse();
			subnet.setResponse(this.response);
			subnets.add(subnet);
		}
		resource.setSubnets(subnets);
	}

	@Override
	protected Subnets newResource() {
		return new Subnets();
	}
}
