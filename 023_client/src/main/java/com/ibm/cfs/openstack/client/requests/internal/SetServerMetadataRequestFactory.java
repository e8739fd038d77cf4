/*
 * Builds a {"metadata":{...}} body with one JSON member for each entry of the map given at
 * construction. An empty map yields {"metadata":{}}. A null map raises a NullPointerException
 * inside the try, which processJSONRequestException rethrows as OpenStackClientException.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.rest.client.Request;

import java.util.Map;

public class SetServerMetadataRequestFactory extends JSONRequestFactory
{
	private static final String CLASS_NAME =
			SetServerMetadataRequestFactory.class.getName();
	/**
	 * The map is held by reference and read at call time, so changes made to it after construction
	 * show up in the next body.
	 */
	private Map<String, String> serverMetadata;

	public SetServerMetadataRequestFactory( Map<String, String> serverMetadata )
	{
		this.serverMetadata = serverMetadata;
	}

	@Override
	public Request createJSONRequest()
		throws OpenStackClientException
	{
		JSONObject jsonRequest = new JSONObject();

		try
		{
			JSONObject serverMetadataJSON = new JSONObject();
			for( Map.Entry<String,String> entry : serverMetadata.entrySet() )
			{
				serverMetadataJSON.put(entry.getKey(), entry.getValue());
			}
			jsonRequest.put("metadata", serverMetadataJSON);
		}
		catch( Exception e )
		{
			super.processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
		}

		return new Request(jsonRequest.toString());
	}
}
