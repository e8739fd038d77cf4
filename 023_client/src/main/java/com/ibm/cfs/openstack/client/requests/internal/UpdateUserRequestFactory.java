/*
 * Builds the JSON body for a user update: id, name, email, enabled flag, default tenant, password
 * and domain id, wrapped in a "user" object. Exceptions go to processJSONRequestException before
 * the Request is made from jsonRequest.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.User;
import com.ibm.cfs.rest.client.Request;

public class UpdateUserRequestFactory extends JSONRequestFactory {
	private static final String CLASS_NAME = UpdateUserRequestFactory.class.getName();

	private User user;

	/**
	 * The user is not checked here, so a null user fails with a NullPointerException at the first
	 * getter inside the try.
	 */
	public UpdateUserRequestFactory(User user) {
		this.user = user;
	}

	@Override
	public Request createJSONRequest() throws OpenStackClientException{
		JSONObject jsonRequest = new JSONObject();

		try {
			JSONObject jsonUser = new JSONObject();
			jsonUser.putOpt("id", user.getId());
			jsonUser.putOpt("name", user.getName());
			jsonUser.putOpt("email", user.getEmail());
			jsonUser.putOpt("enabled", user.isEnabled());
			// The value from getDefaultTenant is sent under the key "tenantId".
			jsonUser.putOpt("tenantId", user.getDefaultTenant());
			jsonUser.putOpt("password", user.getPassword());
			jsonUser.putOpt("domain_id", user.getDomainId());
			jsonRequest.put("user", jsonUser);
		}
		catch (Exception e) {
			processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
		}

		return new Request(jsonRequest.toString());
	}

}
