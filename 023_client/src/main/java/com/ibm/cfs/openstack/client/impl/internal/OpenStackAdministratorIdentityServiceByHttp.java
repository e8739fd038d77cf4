/*
 * Issues administrator calls to the identity service over HTTP, covering tenants, roles, users,
 * role assignments and token endpoints. Each method builds a path under the base URI, sends it
 * with the inherited get, post, put or delete helper, and returns the Response after
 * validateResponse. Ids and markers are appended to the path as given, with no encoding, so
 * callers pass raw identifiers. Role paths and some user paths go under the OS-KSADM segment.
 */
package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.Assertions;

import java.util.logging.Logger;

@SuppressWarnings("nls")
public class OpenStackAdministratorIdentityServiceByHttp extends OpenStackIdentityServiceByHttp {
	
	private static Logger logger = Log.getInstance();

	/**
	 * Builds a connection without an Access. The base class keeps the connection, base URI and API
	 * version, and the creation is logged at FINE level.
	 */
	public OpenStackAdministratorIdentityServiceByHttp( HttpConnection httpConnection, String adminServiceBaseURI, String apiVersion ) {
		super(httpConnection, adminServiceBaseURI, apiVersion);
		
		logger.fine("Created OpenStack Administration Identity Service connection to " 
						+ getBaseURI() + " [" + httpConnection.toString() + "]" );
	}

	/**
	 * Builds a connection that carries an Access. A null access is rejected by the assertion, but
	 * only after the base constructor has already received it.
	 */
	public OpenStackAdministratorIdentityServiceByHttp( HttpConnection httpConnection, String adminServiceBaseURI, String apiVersion, Access access ) {
		super(httpConnection, adminServiceBaseURI, apiVersion, access);
		Assertions.assertNotNull(Access.class, "access", access);

		logger.fine("Created OpenStack Administration Identity Service connection to " 
						+ getBaseURI() + " [" + httpConnection.toString() + "]" );
	}

	
	//################################################
	// API methods
	//################################################	
	@Override
	public Response getVersion() throws ConnectionFailureException {
	   	// The path "/" requests the root of the base URI itself.
	   	return validateResponse( get("/") );	
	}
	
	@Override
	public Response getTenants() throws ConnectionFailureException {
	   	return validateResponse( get("/tenants") );	
	}

	@Override
	public Response getTenants(String marker) throws ConnectionFailureException {
		// A null marker falls back to the unpaged listing. Otherwise the marker is added as a
		// query parameter, so marker abc gives /tenants?marker=abc.
		if( marker == null ) {
			return getTenants();
		}
		return validateResponse( get("/tenants?marker=" + marker ) );
	}
	
	public Response createTenant(Request request) throws ConnectionFailureException {
		return validateResponse( post("/tenants", request) );
	}

	public Response getTenant(String uuid) throws ConnectionFailureException {
	   	return validateResponse(  get("/tenants/" + uuid ) );	
	}
	
	public Response deleteTenant(String uuid) throws ConnectionFailureException {
		return validateResponse( delete("/tenants/" + uuid ) );
	}

	public Response updateTenant(String uuid, Request request) throws ConnectionFailureException {
		return validateResponse( put("/tenants/" + uuid, request) );
	}

    public Response getRole(String id) throws ConnectionFailureException {
    	return validateResponse( get("/OS-KSADM/roles/"+id) );	
    }

    public Response getRoles() throws ConnectionFailureException {
		return validateResponse( get("/OS-KSADM/roles") );
	}
    
    public Response createRole(Request request) throws ConnectionFailureException {
		return validateResponse( post("/OS-KSADM/roles", request) );
	}

    public Response deleteRole(String roleId) throws ConnectionFailureException {
		return validateResponse( delete("/OS-KSADM/roles/" + roleId ) );
	}

    
    public Response getUsers()  throws ConnectionFailureException {
	    return validateResponse( get("/users") );
	}

	public Response getUser(String uuid) throws ConnectionFailureException {
        return validateResponse( get ("/users/" + uuid) );
    }

	public Response createUser(Request request) throws ConnectionFailureException {
        return validateResponse( post ("/users", request) );
    }
    
	public Response updateUser(String uuid, Request request) throws ConnectionFailureException {
        return validateResponse( put ("/users/" + uuid, request) );
    }
	
    public Response updateUserPassword(String uuid, Request request) throws ConnectionFailureException {
        // For uuid u1 the path is /users/u1/OS-KSADM/password. updateUserEnabledStatus builds the
        // same path ending in /enabled instead.
        return validateResponse( put ("/users/" + uuid + "/" + "OS-KSADM" + "/password", request) );
    }

    public Response updateUserEnabledStatus(String uuid, Request request) throws ConnectionFailureException {
        return validateResponse( put ("/users/" + uuid + "/" + "OS-KSADM" + "/enabled", request) );
    }

     
    public Response deleteUser(String uuid) throws ConnectionFailureException {
        return validateResponse( delete("/users/" + uuid) );
    }

    public Response getUsersByTenant(String tenantUuid) {
        return validateResponse( get("/tenants/" + tenantUuid + "/users") );
    }
    
	public Response updateUserDefaultTenant(String userUuid, Request request) {
        return validateResponse( put ("/users/" + userUuid + "/tenant", request) );
    }

	public Response getUserRoles(String userUuid) {
        return validateResponse( get("/users/" + userUuid + "/roleRefs") );
    }

	public Response setUserRole(String userUuid, Request request) {
        // Posts to the user's roleRefs collection, and removeUserFromRole deletes one entry from
        // that collection by userRoleId.
        return validateResponse( post ("/users/" + userUuid + "/roleRefs", request) );
    }

	public Response removeUserFromRole(String userUuid, String userRoleId) {
        return validateResponse(delete("/users/" + userUuid + "/roleRefs" + "/" + userRoleId) );
    }

	public Response addUserRoleToTenant(String userId, String roleId, String tenantId,Request request) {
        // The arguments arrive as user, role, tenant, but the path nests them as tenant, user,
        // role. For tenant t, user u and role r the path is /tenants/t/users/u/roles/OS-KSADM/r.
        return validateResponse( put ("/tenants/" + tenantId + "/users" + "/" + userId + "/roles" + "/OS-KSADM" + "/" + roleId, request) );
    }

    public Response getRolesInTenant(String userId, String tenantId) {
        // Lists one user's roles within one tenant, under the same path prefix that the add and
        // remove calls use.
        return validateResponse( get("/tenants/" + tenantId + "/users" + "/" + userId + "/roles") );
    }

    public Response removeUserRoleFromTenant(String userId, String roleId, String tenantId) {
        // Sends a delete to the same path that addUserRoleToTenant puts to.
        return validateResponse(delete("/tenants/" + tenantId + "/users" + "/" + userId + "/roles" + "/" + "OS-KSADM" + "/" +  roleId ));
    }
	
    public Response getEndpoints(String tokenId) throws ConnectionFailureException {
        // The token id goes straight into the path, as in /tokens/abc/endpoints for id abc.
        return validateResponse(get("/tokens/" + tokenId + "/endpoints"));
    }

}
