package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.resources.SecurityGroup;
import com.ibm.cfs.rest.client.Response;

/**
 * A parser for an {@link SecurityGroup} resource. This parser can parse
 * responses from OpenStack where a single security group is returned.
 */
public class SecurityGroupParser extends OpenStackAbstractParser<SecurityGroup> {

    /**
     * Constructor.
     * @param response an HTTP {@link Response}
     */
    public SecurityGroupParser(Response response) {
        super(response);
    }

    /**
     * Constructor with a JSON object.
     * @param json a JSON object with a security group
     */
    public SecurityGroupParser(JSONObject json) {
        super(json);
    }

    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#parseResource()
     */
    @Override
    protected void parseResource()  throws JSONException {
        
        // Accepts a bare security group or one wrapped as {"security_group": {...}}; the inner
        // object is read when present.
        JSONObject securityGroupJSON = json;

        JSONObject tmpSecurityGroupJSON = securityGroupJSON.optJSONObject("security_group");
        if (tmpSecurityGroupJSON != null) {
            securityGroupJSON = tmpSecurityGroupJSON;
        }
        // All four fields are optional; missing ones take optString's default and never throw.
        resource.setId(securityGroupJSON.optString("id"));
        resource.setName(securityGroupJSON.optString("name"));
        resource.setDescription(securityGroupJSON.optString("description"));
        resource.setTenantId(securityGroupJSON.optString("tenant_id"));
    }

	@Override
	protected SecurityGroup newResource() {
		return new SecurityGroup();
	}
}
