/*
 * Exposes a password request as a resource whose id, taken from the request, becomes the last
 * segment of its URI inside a list.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.PasswordRequest;

public class PasswordRequestResource extends Resource<PasswordRequest>
{
	public PasswordRequestResource(PasswordRequest paswordRequest)
    {
        super(paswordRequest);
    }

	 @Override
	    public String getId()
	    {
	        return super.getBaseObject().getId();
	    }

}
