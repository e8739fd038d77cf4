/*
 * Exposes a user as a resource keyed by the user's id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.User;

public class UserResource extends Resource<User>
{
	public UserResource(User user)
    {
        super(user);
    }

	@Override
	public String getId()
	{
		return super.getBaseObject().getId();
	}

}
