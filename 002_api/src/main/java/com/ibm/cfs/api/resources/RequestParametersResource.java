/*
 * Wraps request parameters with an empty id, so inside a list its URI ends up equal to the list's
 * own URI.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.requests.RequestParameters;

public class RequestParametersResource extends Resource<RequestParameters>
{

	public RequestParametersResource(RequestParameters requestParameters)
    {
        super(requestParameters);
    }

	@Override
	public String getId()
	{
		return "";
	}

}
