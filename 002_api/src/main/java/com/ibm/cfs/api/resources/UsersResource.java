/*
 * Wraps users from any Collection; entry order follows that collection's iteration order.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.User;

import java.util.Collection;

public class UsersResource extends ResourceList<UserResource>
{

    public UsersResource()
    {
        super();
    }

    public UsersResource(Collection<User> baseList)
    {
        super();
        for (User user : baseList)
            add(new UserResource(user));
    }
}
