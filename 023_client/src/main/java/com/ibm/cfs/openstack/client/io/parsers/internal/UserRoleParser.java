/*
 * Fills a UserRole from a JSON object, unwrapping a "role" wrapper when one is present, and copies
 * its id plus the role, tenant and user ids.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.resources.UserRole;
import com.ibm.cfs.rest.client.Response;

public class UserRoleParser extends OpenStackAbstractParser<UserRole>
{

    public UserRoleParser(Response response)
    {
        super(response);
    }

    public UserRoleParser(JSONObject json)
    {
        super(json);
    }

    protected void parseResource()
        throws JSONException
    {
        JSONObject userRoleJSON = json;

        JSONObject tmpUserRoleJSON = userRoleJSON.optJSONObject("role");
        if (tmpUserRoleJSON != null)
        {
            userRoleJSON = tmpUserRoleJSON;
        }

        // getString is used here rather than optString, so all four keys are required.
        resource.setId(userRoleJSON.getString("id"));
        resource.setRoleId(userRoleJSON.getString("roleId"));
        resource.setTenantId(userRoleJSON.getString("tenantId"));
        resource.setUserId(userRoleJSON.getString("userId"));
    }

    protected UserRole newResource()
    {
        return new UserRole();
    }
}
