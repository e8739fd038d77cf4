/*
 * Turns a tenant list response into a Tenants container. It finds the JSON array under either of
 * two keys, passes each element to TenantParser, and stores the resulting list in array order.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.resources.Tenants;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

public class TenantsParser extends OpenStackAbstractParser<Tenants>
{
    
    public TenantsParser(Response response)
    {
        super(response);
    }

    protected void parseResource()
        throws OpenStackClientException, JSONException
    {
      // A missing key only causes its JSONException to be swallowed. The array comes from
      // whichever lookup succeeds.
      JSONArray tenantsJSON = null;
      
      try {
        tenantsJSON = json.getJSONArray("tenants");
        logger.finest("Keystone V2 authentication is used. The response JSON key is 'tenants'");
      }
      catch (JSONException ex) {
      }
      
      // This lookup runs after the "tenants" one, so if a response held both keys, the "projects"
      // array would replace the first.
      try {
        tenantsJSON = json.getJSONArray("projects");
        logger.finest("Keystone V3 authentication is used. The response JSON key is 'projects'");
      }
      catch (JSONException ex) {
      }
               
        List<Tenant> tenants = new ArrayList<Tenant>();
        for (int i = 0; i < tenantsJSON.length(); i++)
        {
            JSONObject tenantJSON = tenantsJSON.getJSONObject(i);
            
            Tenant tenant = new TenantParser(tenantJSON).parse();
            // The child parser was built from a bare JSONObject, so the enclosing response is
            // attached here.
            tenant.setResponse(response);
            tenants.add(tenant);
        }
        resource.setTenants(tenants);
    }
    
    protected Tenants newResource()
    {
        return new Tenants();
    }
}
