/*
 * Builds a Tenant from an identity object that may be wrapped under "tenant", wrapped under
 * "project" (which the log message ties to Keystone V3), or bare. The id, enabled flag, name,
 * domain id and description are then read from whichever object was chosen.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.rest.client.Response;

public class TenantParser extends OpenStackAbstractParser<Tenant> {

	public TenantParser(Response response) {
		super(response);
	}
	
	public TenantParser(JSONObject json) {
		super(json);
	}
	
	@Override
	protected void parseResource() throws JSONException {
		JSONObject tenantJSON = this.json;
        JSONObject tmpTenantJSON = tenantJSON.optJSONObject("tenant");
        // The "project" lookup and its finest-level log run whenever "tenant" is absent, even when
        // "project" is also absent and the bare object ends up being used.
        if(tmpTenantJSON == null) {
        	 tmpTenantJSON = tenantJSON.optJSONObject("project");
        	 logger.finest("Keystone V3 authentication is used. The response JSON key is \'project\'");
        }
        if(tmpTenantJSON != null) tenantJSON = tmpTenantJSON; // reset only if "tenant" or "project" is present as root
		resource.setId(tenantJSON.optString("id"));
		resource.setEnabled(tenantJSON.optBoolean("enabled"));
		resource.setName(tenantJSON.optString("name"));
		resource.setDomainId(tenantJSON.optString("domain_id"));
		
		// Description may be a JSON null, so only a string is copied; otherwise setDescription is
		// never called.
		Object descriptionObj = tenantJSON.opt("description");
		if(descriptionObj instanceof String) resource.setDescription((String)descriptionObj);
	}

	@Override
	protected Tenant newResource() {
		return new Tenant();
	}

}
