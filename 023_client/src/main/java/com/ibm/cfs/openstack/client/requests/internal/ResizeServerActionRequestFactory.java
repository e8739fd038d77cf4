/*
 * Builds a resize action body that puts the flavor id under "flavorRef" inside a "resize" object.
 * For example, flavor id "2" gives {"resize":{"flavorRef":"2"}}.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.rest.client.Request;

public class ResizeServerActionRequestFactory extends JSONRequestFactory
{
	private static final String CLASS_NAME =
			ResizeServerActionRequestFactory.class.getName();
	
	/**
	 * Set only by the constructor; the initial null is replaced by whatever the caller passes,
	 * null included.
	 */
	private String flavorId = null;
	
	public ResizeServerActionRequestFactory( String flavorId )
	{
		this.flavorId = flavorId;
	}

	@Override
	public Request createJSONRequest()
		throws OpenStackClientException
	{
		JSONObject jsonRequest = new JSONObject();
		try
		{			
			// {"resize": {"flavorRef": "2"}}
			JSONObject jsonRef = new JSONObject();
			jsonRef.put("flavorRef", flavorId);

			jsonRequest.put("resize", jsonRef);
		}
		catch( Exception e )
		{
			super.processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
		}

		return new Request(jsonRequest.toString());
	}
}
