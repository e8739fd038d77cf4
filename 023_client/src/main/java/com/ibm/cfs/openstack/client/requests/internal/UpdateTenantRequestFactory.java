/*
 * Builds the JSON body for a tenant update from its name, description and enabled flag. The object
 * goes under "project" when the Keystone version is "v3" and under "tenant" for any other value.
 * Exceptions go to processJSONRequestException before the Request is made.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.rest.client.Request;

public class UpdateTenantRequestFactory extends JSONRequestFactory {
	private static final String CLASS_NAME = UpdateTenantRequestFactory.class.getName();

	private Tenant tenant;

	public UpdateTenantRequestFactory(Tenant tenant) {
		this.tenant = tenant;
	}

	@Override
	public Request createJSONRequest() throws OpenStackClientException{
		JSONObject jsonRequest = new JSONObject();

		String keystoneVersion = OpenStackClientUtils.getKeystoneVersion();
		// keystoneVersion.equals runs inside this try, so a null version is passed to
		// processJSONRequestException rather than escaping directly.
		try {
			JSONObject jsonTenant = new JSONObject();
			jsonTenant.putOpt("name", tenant.getName());
			jsonTenant.putOpt("description", tenant.getDescription());
			jsonTenant.putOpt("enabled", tenant.isEnabled());
			// The comparison is exact and case-sensitive, so a value such as "V3" takes the
			// "tenant" branch.
			if(keystoneVersion.equals("v3")){
				jsonRequest.put("project", jsonTenant);
			}
			else{
				jsonRequest.put("tenant", jsonTenant);
			}
		}
		catch (Exception e) {
			processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
		}

		return new Request(jsonRequest.toString());
	}

}
