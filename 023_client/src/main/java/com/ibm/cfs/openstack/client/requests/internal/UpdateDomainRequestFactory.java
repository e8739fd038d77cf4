/*
 * Builds {"domain":{...}} for updating a domain. Name, description and enabled are each read from
 * the Domain given at construction and added through putOpt. Failures are rethrown through
 * processJSONRequestException.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Domain;
import com.ibm.cfs.rest.client.Request;

public class UpdateDomainRequestFactory extends JSONRequestFactory
{
	private static final String CLASS_NAME =
			UpdateDomainRequestFactory.class.getName();

	private Domain domain;

	/**
	 * The domain is not null-checked here; a null domain surfaces as a NullPointerException inside
	 * createJSONRequest and is rethrown as OpenStackClientException.
	 */
	public UpdateDomainRequestFactory( Domain domain )
	{
		this.domain = domain;
	}

	@Override
	public Request createJSONRequest()
		throws OpenStackClientException
	{
		JSONObject jsonRequest = new JSONObject();
		try
		{
			// {"domain": {"key": "value", "paramname": "paramvalue"}}			
			JSONObject jsonDomain = new JSONObject();
			jsonDomain.putOpt("name", domain.getName());
			jsonDomain.putOpt("description", domain.getDescription());
			jsonDomain.putOpt("enabled", domain.isEnabled());

		    jsonRequest.put("domain", jsonDomain);
		}
		catch( Exception e )
		{
			super.processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
		}

		return new Request(jsonRequest.toString());
	}
}
