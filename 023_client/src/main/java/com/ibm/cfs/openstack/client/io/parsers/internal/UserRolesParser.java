/*
 * Builds a UserRoles container from the array under "roles". Each element is parsed with
 * UserRoleParser and tagged with this parser's response, and the list keeps array order.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.UserRole;
import com.ibm.cfs.openstack.client.resources.UserRoles;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

public class UserRolesParser extends OpenStackAbstractParser<UserRoles>
{
    public UserRolesParser(Response response)
    {
        super(response);
    }

    public UserRolesParser(JSONObject json)
    {
        super(json);
    }

    protected void parseResource()
        throws OpenStackClientException, JSONException
    {
        // getJSONArray makes "roles" mandatory, with no alternate key such as TenantsParser
        // accepts.
        JSONArray userRolesJSON = json.getJSONArray("roles");

        List<UserRole> userRoles = new ArrayList<UserRole>();
        for (int i = 0; i < userRolesJSON.length(); i++)
        {
            JSONObject userRoleJSON = userRolesJSON.getJSONObject(i);
            UserRole userRole = new UserRoleParser(userRoleJSON).parse();
            // The element parser was built from JSON alone, so the enclosing response is attached
            // here.
            userRole.setResponse(response);
            userRoles.add(userRole);
        }
        resource.setUserRoles(userRoles);
    }

    protected UserRoles newResource()
    {
        return new UserRoles();
    }
}
