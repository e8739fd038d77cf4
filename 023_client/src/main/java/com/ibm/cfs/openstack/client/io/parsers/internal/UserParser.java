/*
 * Fills a User from a JSON object that is either wrapped under "user" or given bare, reading every
 * field with opt lookups. The default tenant comes from tenant_id, or from tenantId only when
 * tenant_id is null or absent; tenant_id wins when both are set.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.resources.User;
import com.ibm.cfs.rest.client.Response;

public class UserParser extends OpenStackAbstractParser<User>
{
    public UserParser(Response response)
    {
        super(response);
    }

    public UserParser(JSONObject json)
    {
        super(json);
    }

    protected void parseResource()
        throws JSONException
    {
        JSONObject userJSON = json;

        // When the wrapper is present, its inner object is read; otherwise the top-level object
        // itself holds the fields.
        JSONObject tmpUserJSON = userJSON.optJSONObject("user");
        if (tmpUserJSON != null)
        {
            userJSON = tmpUserJSON;
        }

        resource.setId(userJSON.optString("id"));
        resource.setName(userJSON.optString("name"));
        resource.setEnabled(userJSON.optBoolean("enabled"));
        resource.setEmail(userJSON.optString("email"));
        resource.setDomainId(userJSON.optString("domain_id"));
        
        // The default tenant may come as tenant_id or tenantId  -  need to handle both
        if(!userJSON.isNull("tenant_id"))
        	resource.setDefaultTenant(userJSON.optString("tenant_id"));
        else if(!userJSON.isNull("tenantId"))
        	resource.setDefaultTenant(userJSON.optString("tenantId"));
        
    }

    protected User newResource()
    {
        return new User();
    }
}
