/*
 * Converts a Keystone authentication response into an Access holding token, user, roles and
 * service catalog, for both the v2 shape (root key "access") and the v3 shape (root key "token").
 * parseResource probes each root key in turn and builds Tenant, Token, User, Role, Service and
 * Endpoint objects inline rather than through the other parsers, stamping each with the same
 * response. The two branches are independent. If a body carried both keys, the v3 branch runs
 * second and replaces the version, token, user and catalog set by v2.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.openstack.client.resources.Domain;
import com.ibm.cfs.openstack.client.resources.Endpoint;
import com.ibm.cfs.openstack.client.resources.Role;
import com.ibm.cfs.openstack.client.resources.Service;
import com.ibm.cfs.openstack.client.resources.ServiceCatalog;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.resources.Token;
import com.ibm.cfs.openstack.client.resources.User;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser for the JSON response related to {@link Access} objects.
 */
public class AccessParser extends OpenStackAbstractParser<Access> {

	public AccessParser(Response response) {
		super(response);
	}

	@Override
	protected void parseResource() throws JSONException {

		//first try the v2 "access" from keystone
		JSONObject accessJSON = null;
		
		// A JSONException from a missing "access" key is swallowed so the v3 probe below still
		// runs. setVersion is reached only when getJSONObject returns without throwing.
		try {
			accessJSON = json.getJSONObject("access");
			resource.setVersion("v2.0");			
			logger.finest("Keystone V2 authentication Token is used. The response JSON's root key is 'access'");
		} catch (JSONException je) {
			//ignore
		}
	
		if (accessJSON != null) {
			JSONObject tokenJSON = accessJSON.getJSONObject("token");

			// The tenant is optional here; when the key is absent the token's tenant stays null.
			JSONObject tenantJSON = tokenJSON.optJSONObject("tenant");
			Tenant tenant = null;
			if (tenantJSON!=null) {
				tenant = new Tenant();
				tenant.setResponse(response);
				tenant.setId(tenantJSON.optString("id")); 
				tenant.setName(tenantJSON.optString("name"));
				tenant.setEnabled(tenantJSON.optBoolean("enabled"));
				tenant.setDescription(tenantJSON.optString("description"));
			}
			Token token = new Token();
			token.setResponse(response);
			token.setExpires(tokenJSON.optString("expires"));
			token.setId(tokenJSON.optString("id")); 
			token.setTenant(tenant);
			
			// "user" is read with getJSONObject, unlike the optional tenant. Roles default to an
			// empty list when "roles" is absent.
			JSONObject userJSON = accessJSON.getJSONObject("user");
			JSONArray rolesJSON = userJSON.optJSONArray("roles");
			List<Role> roles = new ArrayList<Role>();
			if (rolesJSON!=null) {
				for (int i=0; i< rolesJSON.length(); i++) {
					JSONObject roleJSON = rolesJSON.getJSONObject(i);
					Role role = new Role();
					role.setResponse(response); 
					role.setId(roleJSON.optString("id")); 
					role.setName(roleJSON.optString("name")); 
					roles.add(role);
				}
			}
			User user = new User();
			user.setResponse(response);
			user.setId(userJSON.optString("id")); 
			user.setName(userJSON.optString("name"));
			user.setRoles(roles);
			
			// serviceCatalog stays null when the body has no "serviceCatalog" array, so code
			// reading the Access must allow a null catalog.
			ServiceCatalog serviceCatalog = null;
			JSONArray serviceCatalogJSON = accessJSON.optJSONArray("serviceCatalog");
			if (serviceCatalogJSON != null) {
				List<Service> services = new ArrayList<Service>();
				for (int i=0; i< serviceCatalogJSON.length(); i++) {
					JSONObject serviceJSON = serviceCatalogJSON.getJSONObject(i);
					
					// v2 endpoints keep the three URL variants and region but no id. The Service
					// gets name and type but no id.
					JSONArray endpointsJSON = serviceJSON.getJSONArray("endpoints");
					List<Endpoint> endpoints = new ArrayList<Endpoint>();
					if (endpointsJSON != null) {
						for (int j=0; j< endpointsJSON.length(); j++) {
							JSONObject endpointJSON = endpointsJSON.getJSONObject(j);
							Endpoint endpoint = new Endpoint();
							endpoint.setResponse(response);
							endpoint.setAdminURL(endpointJSON.optString("adminURL"));
							endpoint.setInternalURL(endpointJSON.optString("internalURL")); 
							endpoint.setPublicURL(endpointJSON.optString("publicURL"));
							endpoint.setRegion(endpointJSON.optString("region"));
							endpoints.add(endpoint);
						}
					}
					Service service = new Service();
					service.setResponse(response);
					service.setName(serviceJSON.optString("name"));
					service.setType(Service.ServiceType.getEnumValueFromString(serviceJSON.optString("type")));
					service.setEndpoints(endpoints);
					
					services.add(service);
				}
				serviceCatalog = new ServiceCatalog();
				serviceCatalog.setResponse(response);
				serviceCatalog.setServices(services);
			}
			
			// In this branch roles live only on the User; resource.setRoles is called only in the
			// v3 branch.
			resource.setToken(token);
			resource.setUser(user);
			resource.setServiceCatalog(serviceCatalog);
		}
	
		//now we might be using the v3 "token" from keystone
		JSONObject tokenJSON = null;
		
		// Same probe as for v2: a missing "token" key is ignored, and the version becomes "v3"
		// only when the lookup succeeds.
		try {
			tokenJSON = json.getJSONObject("token");
			resource.setVersion("v3");			
			logger.finest("Keystone V3 authentication Token is used. The JSON's root key is 'token'");
		} catch (JSONException je) {
			//ignore
		}
		
		if (tokenJSON != null) {
			
			Tenant tenant = null;
			// v3 names the tenant "project". It is mapped onto Tenant and also records the id of
			// the project's "domain", which is read with getJSONObject whenever a project is
			// present.
			JSONObject tenantJSON = tokenJSON.optJSONObject("project");
			if (tenantJSON!=null) {
				tenant = new Tenant();
				tenant.setResponse(response);
				tenant.setId(tenantJSON.optString("id")); 
				tenant.setName(tenantJSON.optString("name"));
				tenant.setEnabled(tenantJSON.optBoolean("enabled")); 
				tenant.setDescription(tenantJSON.optString("description"));  				
				
				JSONObject projectDomainJSON = tenantJSON.getJSONObject("domain");
				String projectDomainId = projectDomainJSON.optString("id");
				tenant.setDomainId(projectDomainId);
			}
			
			// The token can carry a "project", a "domain", both or neither. Each stays null on the
			// Token when its key is absent.
			Domain domain = null;
			JSONObject domainJSON = tokenJSON.optJSONObject("domain");
			if (domainJSON != null) {
				domain = new Domain();
				domain.setResponse(response);
				domain.setId(domainJSON.optString("id")); 
				domain.setName(domainJSON.optString("name")); 
			}
			
			Token token = new Token();
			token.setResponse(response);
			// v3 names the expiry "expires_at" where v2 used "expires".
			token.setExpires(tokenJSON.optString("expires_at"));
			//The root key "token" doesn't seem to have any "id" below it.  It seems that the authToken ID is in a header.
			token.setId(response.getHeaders().get("X-Subject-Token"));
			token.setTenant(tenant);
			token.setDomain(domain);
			
			// v3 lists roles on the token rather than the user. The same list object is set on
			// both the User and the Access.
			List<Role> roles = new ArrayList<Role>();
			JSONArray rolesJSON = tokenJSON.optJSONArray("roles");
			if (rolesJSON!=null) {
				for (int i=0; i< rolesJSON.length(); i++) {
					JSONObject roleJSON = rolesJSON.getJSONObject(i);
					Role role = new Role();
					role.setResponse(response); 
					role.setId(roleJSON.optString("id")); 
					role.setName(roleJSON.optString("name")); 
					roles.add(role);
				}
			}
			
			JSONObject userJSON = tokenJSON.getJSONObject("user");
			
			// The user's domain is read with getJSONObject, and only its id is kept.
			JSONObject userDomainJSON = userJSON.getJSONObject("domain");
			String userDomainId = userDomainJSON.optString("id"); 
			
			User user = new User();
			user.setResponse(response);
			user.setId(userJSON.optString("id")); 
			user.setName(userJSON.optString("name"));
			user.setDomainId(userDomainId); 
			user.setRoles(roles);
			
			ServiceCatalog serviceCatalog = null;
			JSONArray serviceCatalogJSON = tokenJSON.optJSONArray("catalog");
			if (serviceCatalogJSON != null) {
				List<Service> services = new ArrayList<Service>();
				for (int i=0; i< serviceCatalogJSON.length(); i++) {
					JSONObject serviceJSON = serviceCatalogJSON.getJSONObject(i);
					
					// v3 endpoints replace the three URL fields with one "url" plus an "interface"
					// value. The Service keeps id and type but no name.
					JSONArray endpointsJSON = serviceJSON.getJSONArray("endpoints");
					List<Endpoint> endpoints = new ArrayList<Endpoint>();
					if (endpointsJSON != null) {
						for (int j=0; j< endpointsJSON.length(); j++) {
							JSONObject endpointJSON = endpointsJSON.getJSONObject(j);
							Endpoint endpoint = new Endpoint();
							endpoint.setResponse(response);
							endpoint.setId(endpointJSON.optString("id")); 
							endpoint.setUrl(endpointJSON.optString("url")); 
							endpoint.setEndpointInterface(endpointJSON.optString("interface")); 
							endpoint.setRegion(endpointJSON.optString("region"));
							endpoint.setLegacyEndpointId(endpointJSON.optString("legacy_endpoint_id")); 
							endpoints.add(endpoint);
						}
					}
					Service service = new Service();
					service.setResponse(response);
					service.setId(serviceJSON.optString("id")); 
					service.setType(Service.ServiceType.getEnumValueFromString(serviceJSON.optString("type")));
					service.setEndpoints(endpoints);
					
					services.add(service);
				}
				serviceCatalog = new ServiceCatalog();
				serviceCatalog.setResponse(response);
				serviceCatalog.setServices(services);
			}
			
			resource.setUser(user);
			resource.setToken(token);
			resource.setRoles(roles);
			resource.setServiceCatalog(serviceCatalog);
		}
	}

	@Override
	protected Access newResource() {
		return new Access();
	}
}
