package com.ibm.cfs.openstack.client.resources;

import com.ibm.cfs.openstack.client.Constants;
import com.ibm.cfs.rest.client.Response;

/**
 * A POJO base class that represents a OpenStack REST resource from the OpenStack JSON objects.
 */
public class OpenStackRESTResource
{


	/**
	 * Null until setResponse is called; only the copy constructor gives a default.
	 */
	private Response response    = null;
	/**
	 * Defaults to true, so a resource counts as the last member of its collection unless a caller
	 * clears it.
	 */
	private boolean  isEndOfCollection = true;
	
	/**
	 * Copy constructor. The new resource gets a 203 response and is marked
	 * as the end of the collection; the given resource is not read.
	 *
	 *
	 * @param restResource
	 */
	public OpenStackRESTResource(OpenStackRESTResource restResource)
	{ 
		// The copied resource's response is never carried over; every copy reports 203 with an
		// empty body.
		this.response = new Response(Constants.CACHED_RESPONSE_STATUS, "") /* return code 203 : NON-AUTHORITATIVE INFORMATION */;
		this.isEndOfCollection = true;
	}

	/**
	 * Simple constructor.
	 */
	public OpenStackRESTResource()
	{
	}
	
	/**
	 * Set the REST response.
	 *
	 *
	 * @param resp
	 */
	public void setResponse(Response resp)
	{
		this.response = resp;
	}

	/**
	 * Get the REST response.
	 *
	 *
	 * @return REST response
	 */
	public Response getResponse()
	{
		return this.response;
	}
	
	/**
	 * Returns <code>true</code> if the last member of the collection of server
	 * has reached.
	 *
	 *
	 * @return <code>true</code> if the last member of the collection of server
	 *        has reached.
	 */
	public boolean isEndOfCollection()
	{
		return isEndOfCollection;
	}

	/**
	 * Sets <code>true</code> if the last member of the collection of servers has
	 * been reached.
	 *
	 *
	 * @param isEndOfCollection
	 */
	public void setEndOfCollection(boolean isEndOfCollection)
	{
		this.isEndOfCollection = isEndOfCollection;
	}

}
