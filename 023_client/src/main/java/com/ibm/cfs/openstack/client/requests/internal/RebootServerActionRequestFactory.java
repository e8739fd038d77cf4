/*
 * Builds the reboot action body {"reboot":{"type":type}} from the type string given at
 * construction; failures go through processJSONRequestException.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.rest.client.Request;

public class RebootServerActionRequestFactory extends JSONRequestFactory
{
	private static final String CLASS_NAME =
			RebootServerActionRequestFactory.class.getName();
	
	private String type;
	
	/**
	 * The type is stored as given, with no check against any set of allowed values.
	 */
	public RebootServerActionRequestFactory( String type )
	{
		this.type = type;
	}

	@Override
	public Request createJSONRequest()
		throws OpenStackClientException
	{
		JSONObject jsonRequest = new JSONObject();
		try
		{
			JSONObject jsonType = new JSONObject();
			jsonType.put("type", type);

			jsonRequest.put("reboot", jsonType);
		}
		catch( Exception e )
		{
			super.processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
		}

		return new Request(jsonRequest.toString());
	}
}
