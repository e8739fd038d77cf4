/*
 * Builds the JSON body for creating a user from a User resource. Name and password are set with
 * put, while enabled, default tenant, email and domain_id go through putOpt, and the whole object
 * sits under "user". Exceptions raised while building are rethrown by processJSONRequestException
 * as OpenStackClientException.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.User;
import com.ibm.cfs.rest.client.Request;

public class CreateUserRequestFactory extends JSONRequestFactory
{
	private static final String CLASS_NAME =
	        CreateUserRequestFactory.class.getName();

	private User user;

	public CreateUserRequestFactory( User user )
	{
		this.user = user;
	}

	@Override
	public Request createJSONRequest()
		throws OpenStackClientException
	{
		JSONObject jsonRequest = new JSONObject();
		try
		{
			// {"user":{"name":"demo","password":"a5576e7250622646","email":"demo@example.com","tenantId":"553279c3f9dfc8746448f2bcd83c3462","enabled":true}}
			JSONObject jsonUser = new JSONObject();
			jsonUser.put("name", user.getName());
			jsonUser.put("password", user.getPassword());
			jsonUser.putOpt("enabled", user.isEnabled());
			// The resource's default tenant goes out under the key "tenantId".
			jsonUser.putOpt("tenantId", user.getDefaultTenant());
			jsonUser.putOpt("email", user.getEmail());
			jsonUser.putOpt("domain_id", user.getDomainId());

		    jsonRequest.put("user", jsonUser);
		}
		catch( Exception e )
		{
			super.processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
		}

		// Reached only when building succeeded, since the catch path always throws.
		return new Request(jsonRequest.toString());
	}
}
