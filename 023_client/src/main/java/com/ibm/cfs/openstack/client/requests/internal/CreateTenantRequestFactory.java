/*
 * Builds the JSON body for creating a tenant, choosing the wrapper key from the Keystone version
 * that OpenStackClientUtils reports. createJSONRequest fills one inner object with name,
 * description, enabled and domain_id. It wraps that object as "project" when the version is
 * exactly "v3" and as "tenant" otherwise. Any failure while building is passed to
 * processJSONRequestException, which throws.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.rest.client.Request;

public class CreateTenantRequestFactory extends JSONRequestFactory
{
	private static final String CLASS_NAME =
			CreateTenantRequestFactory.class.getName();

	private Tenant tenant;

	public CreateTenantRequestFactory( Tenant tenant )
	{
		this.tenant = tenant;
	}

	@Override
	public Request createJSONRequest()
		throws OpenStackClientException
	{
		// Read before the try block, so an exception from this call is not wrapped by
		// processJSONRequestException.
		String keystoneVersion = OpenStackClientUtils.getKeystoneVersion();
		JSONObject jsonRequest = new JSONObject();
		try
		{
			// {"tenant": {"name": "demo", "description": "Default Tenant", "enabled": true}}
			JSONObject jsonTenant = new JSONObject();
			jsonTenant.put("name", tenant.getName());
			jsonTenant.put("description", tenant.getDescription());
			jsonTenant.putOpt("enabled", tenant.isEnabled());
			jsonTenant.put("domain_id", tenant.getDomainId());

			// The match is case-sensitive, so "V3" or "v3.0" takes the "tenant" branch.
			if(keystoneVersion.equals("v3")){
				jsonRequest.put("project", jsonTenant);
				jsonRequest.put("project", jsonTenant);
			}else{
				jsonRequest.put("tenant", jsonTenant);
			}
		}
		catch( Exception e )
		{
			super.processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
		}

		return new Request(jsonRequest.toString());
	}
}
