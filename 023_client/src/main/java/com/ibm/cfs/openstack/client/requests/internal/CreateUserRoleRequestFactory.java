/*
 * Builds a body of the form {"role":{"roleId":...,"tenantId":...}} from the two ids given to the
 * constructor. Neither id is checked for null or emptiness before it is put, and build failures
 * are rethrown through processJSONRequestException.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.rest.client.Request;

public class CreateUserRoleRequestFactory extends JSONRequestFactory
{
	private static final String CLASS_NAME =
	        CreateUserRoleRequestFactory.class.getName();

	private String roleId;
	private String tenantId;

	/**
	 * Both ids are stored as given, so every call on the same instance builds the same body.
	 */
	public CreateUserRoleRequestFactory( String roleId, String tenantId )
	{
		this.roleId = roleId;
		this.tenantId = tenantId;
	}

	@Override
	public Request createJSONRequest()
		throws OpenStackClientException
	{
		JSONObject jsonRequest = new JSONObject();
		try
		{
			// {"role":{"roleId":"...","tenantId":"..."}}
			JSONObject roleJSON = new JSONObject();
			roleJSON.put("roleId", roleId);
			roleJSON.put("tenantId", tenantId);

		    jsonRequest.put("role", roleJSON);
		}
		catch( Exception e )
		{
			super.processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
		}

		return new Request(jsonRequest.toString());
	}
}
