/*
 * Builds {"server":{"name":newServerName}} for renaming a server. The name is stored at
 * construction and copied unchanged into each body created.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.rest.client.Request;

public class RenameServerRequestFactory extends JSONRequestFactory
{
	private static final String CLASS_NAME =
			RenameServerRequestFactory.class.getName();

	private String newServerName; 
	
	public RenameServerRequestFactory( String newServerName )
	{
		// {"server": {"name": "newName"}}
		this.newServerName = newServerName;
	}

	@Override
	public Request createJSONRequest()
		throws OpenStackClientException
	{
		JSONObject jsonRequest = new JSONObject();
		try
		{
			JSONObject renameJSON = new JSONObject();
			renameJSON.put("name", newServerName);

			jsonRequest.put("server", renameJSON);
		}
		catch( Exception e )
		{
			// This call always throws, so the Request below is built only from a complete body.
			super.processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
		}

		return new Request(jsonRequest.toString());
	}
}
