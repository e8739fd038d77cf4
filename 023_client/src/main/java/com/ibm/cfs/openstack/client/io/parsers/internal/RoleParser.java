package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.resources.Role;
import com.ibm.cfs.rest.client.Response;

/**
 * A parser for a {@link Role} resource.
 */
public class RoleParser extends OpenStackAbstractParser<Role> {
    /**
     * Constructor.
     * @param response an HTTP {@link Response}
     */
    public RoleParser(Response response) {
        super(response);
    }
    
    /**
     * Constructor.
     * @param json a JSON object with the role
     */
    public RoleParser(JSONObject json) {
        super(json);
    }

	/* (non-Javadoc)
	 * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#parseResource()
	 */
	@Override
	protected void parseResource() throws JSONException {
        // Accepts a bare role, as the list response sends with name and id, or one wrapped as
        // {"role": {...}}.
        JSONObject roleJSON = json;

        JSONObject tmpRoleJSON = roleJSON.optJSONObject("role");
        if (tmpRoleJSON != null) {
        	roleJSON = tmpRoleJSON;
        }

        resource.setId(roleJSON.optString("id"));
        resource.setName(roleJSON.optString("name"));
	}

	@Override
	protected Role newResource() {
		return new Role();
	}
}
