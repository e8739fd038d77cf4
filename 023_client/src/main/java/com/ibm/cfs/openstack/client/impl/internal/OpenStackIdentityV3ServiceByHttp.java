package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.Assertions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Logger;

/**
 * <p>
 * Represents a client of the OpenStack V3 Identity service which is accessed
 * over HTTP.
 * </p>
 * */
public class OpenStackIdentityV3ServiceByHttp extends OpenStackAdministratorIdentityServiceByHttp {

    private static Logger logger = Log.getInstance();

    /**
     * <p>
     * Creates a new service instance for use in acquiring security tokens and
     * performing other non-privileged identity operations.
     * </p>
     * 
     * @param connection
     *            The HTTP connection that is used for requests with this
     *            service instance. This parameter must be provided to allow
     *            additional configuration of the HTTP client.
     * @param baseUri
     *            The base URI of the service. The service version value will be
     *            appended to this.
     * @param version
     *            The non-null service version identifier to use in
     *            construction of a complete base URL to the service.
     */
    public OpenStackIdentityV3ServiceByHttp(HttpConnection connection, String baseUri, String version) {
        // No Access is given here, so this form suits getToken, which obtains a token in the first
        // place.
        super(connection, baseUri, version);
        logger.fine("Created OpenStack Consolidated Identity Service connection to " + getBaseURI() + " [" + connection.toString() + "]");
    }

    /**
     * <p>
     * Creates a new service instance for performing user-token based operations
     * which may not require tenant, user or administrator credentials.
     * </p>
     * 
     * @param connection
     *            The HTTP connection that is used for requests with this
     *            service instance. This parameter must be provided to allow
     *            additional configuration of the HTTP client.
     * @param serviceBaseUri
     *            This is the base path for OpenStack services to which calls
     *            are made by this client. The version value is appended to this
     *            to form a base URI.
     * @param version
     *            OpenStack version number, can't be null.
     * @param identityAccess
     *            The access information used to configure the request headers.
     *            This must be non-null.
     */
    public OpenStackIdentityV3ServiceByHttp(HttpConnection connection, String serviceBaseUri, String version,
            Access identityAccess) {
        super(connection, serviceBaseUri, version, identityAccess);
        // Java requires the super call first, so a null access reaches the superclass constructor
        // before this check rejects it.
        Assertions.assertNotNull(Access.class, "access", identityAccess);
        logger.fine("Created OpenStack Consolidated Identity Service connection to " + getBaseURI() + " [" + connection.toString() + "]");
    }

    /**
     * <p>
     * Consults the remote OpenStack service to get the version(s) that it
     * supports.
     * </p>
     * 
     * @return A non-null response object containing the version information.
     * @exception ConnectionFailureException
     *                Indicates a failure in the underlying HTTP connection.
     */
    @Override
    public Response getVersion() throws ConnectionFailureException {
        // Requests "/" under this client's base URI; the reply lists the identity versions the
        // service offers.
        return validateResponse(get("/"));
    }

    /**
     * <p>
     * Obtains a security token from the remote service.
     * </p>
     * 
     * @param tokenRequest
     *            The parameters for authenticating to the remote service, such
     *            as user credentials and tenant identification. This must be
     *            non-null.
     * 
     */
    @Override
    public Response getToken(Request tokenRequest) throws ConnectionFailureException {
        // Identity V3 returns the new token ID in the X-Subject-Token response header and the
        // token details in the body, so callers must read that header from this Response.
        return validateResponse(post("/auth/tokens", tokenRequest));
    }

    /**
     * <p>
     * Replies with a Response object that contains all of the tenants to which
     * the authorization applies.
     * </p>
     * 
     * @param marker
     *            The tenant ID after which to start returning tenant
     *            information. This value is the paging marker within the total
     *            collection of results that are returned. If this value is
     *            null, information for all tenants is returned.
     * @return A non-null response object.
     * @exception ConnectionFailureException
     *                Indicates a failure in the underlying HTTP connection.
     */
    @Override
    public Response getTenants(String marker) throws ConnectionFailureException {

        // A null marker falls back to the unpaged listing. For example, marker "p1" requests
        // /projects?marker=p1. The marker is inserted as given, so it must not need URL escaping.
        if (marker == null) {
            return getTenants();
        }
        return validateResponse(get("/projects?marker=" + marker));
    }

    /**
     * <p>Replies with a Response object that contains all the tenants to which
     * the authorization applies.</p>
     * @return A non-null response object. 
     * @exception ConnectionFailureException Indicates a failure in the underlying HTTP
     * connection. 
     * 
     */
    @Override
    public Response getTenants() throws ConnectionFailureException {
        // Identity V3 calls tenants projects, so every tenant method in this class targets
        // /projects.
        return validateResponse(get("/projects"));
    }

    
    /**
     * Domains are the V3 container above projects; the request body is posted as given.
     */
    public Response createDomain(Request request) throws ConnectionFailureException {
        return validateResponse(post("/domains", request));

    }
    
    public Response getDomains() throws ConnectionFailureException {
        return validateResponse(get("/domains"));
    }



    public Response getDomain(String uuid) throws ConnectionFailureException {
        return validateResponse(get("/domains/" + uuid));
    }


    public Response getDomainByName(String name) throws ConnectionFailureException {
        // A name filter returns a collection, so the reply wraps a list even when only one domain
        // matches. The name is URL-encoded before it is inserted.
        return validateResponse(get("/domains?name=" + encodeQueryValue(name)));
    }

    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }


    /**
     * PATCH changes only the attributes present in the request; attributes left out keep their
     * current values.
     */
    public Response updateDomain(String uuid,Request request) throws ConnectionFailureException {
        return validateResponse(patch("/domains/" + uuid, request));
    }


    /**
     * Keystone refuses to delete an enabled domain, so disable it first through updateDomain.
     */
    public Response deleteDomain(String uuid)throws ConnectionFailureException {
        return validateResponse(delete("/domains/" + uuid));

    }


    /**
     * <p>Replies with a Response object that contains information for the requested tenant.</p>
     * @param uuid
     *            The UUID of the tenant to be retrieved. This must be non-null.
     * 
     * @return A non-null response object.
     * 
     */
    @Override
    public Response getTenant(String uuid) throws ConnectionFailureException {
        return validateResponse(get("/projects/" + uuid));
    }
    
    public Response getTenant(String tenantName, String domainId) throws ConnectionFailureException {
        // Project names are unique only within a domain, which is why both filters are sent. For
        // example, ("dev", "d1") gives /projects?name=dev&domain_id=d1. The reply is a list.
        return validateResponse(get("/projects?name=" + encodeQueryValue(tenantName) + "&" + "domain_id"
        		+ "=" + domainId));
    }

    /**
     * <p>
     * Replies with a Response object that contains all of the tenants that the
     * provided user is a member of.
     * </p>
     * 
     * @param userId
     *            The ID of the user for which to return membership
     *            information. This must be non-null.
     * @return A non-null response object.
     * @exception ConnectionFailureException
     *                Indicates a failure in the underlying HTTP connection.
     */
    @Override
    public Response getUserProjects(String userId) throws ConnectionFailureException {
        return validateResponse(get("/users/" + userId + "/projects"));
    }
    
    public Response getProjectsByDomainId(String domainId) throws ConnectionFailureException {
        // Lists every project in one domain; the ID goes into the query as given.
        return validateResponse(get("/projects?domain_id=" + domainId));
    }
    
    /**
     * <p>
     * Replies with a Response object that contains all of the users that are
     * members of the provided tenant.
     * </p>
     * 
     * @param tenantUuid
     *            The UUID of the tenant for which to return user information.
     *            This must be non-null.
     * @return A non-null response object.
     * @exception ConnectionFailureException
     *                Indicates a failure in the underlying HTTP connection.
     */
    @Override
    public Response getUsersByTenant(String tenantUuid) throws ConnectionFailureException {
        return validateResponse(get_temp("/tenants/" + tenantUuid + "/users"));
    }
    
    public Response getUsersByDomain(String domainUuid) throws ConnectionFailureException {
        // Uses the same filter pattern as the project queries: /users?domain_id=<id>.
        return validateResponse(get("/users?" +"domain_id=" + domainUuid));
    }


    /**
     * <p>
     * Creates a new tenant and reports information about the created tenant.
     * </p>
     * 
     * @param request
     *            Describes the tenant to be created. This must be non-null.
     * @return The tenant information of the created tenant.
     */
    @Override
    public Response createTenant(Request request) throws ConnectionFailureException {
        return validateResponse(post("/projects", request));
    }

    /**
     * <p>
     * Replies with a Response object that contains all of the roles that are
     * applicable to the user in the provided tenant.
     * </p>
     * 
     * @param userId
     *            The UUID of the user for which to return role information.
     * @param tenantId
     *            The UUID of the tenant for which to return role information.
     * @return A non-null response object.
     * @exception ConnectionFailureException
     *                Indicates a failure in the underlying HTTP connection.
     */
    @Override
    public Response getRolesInTenant(String userId, String tenantId) throws ConnectionFailureException {
        // userId is the first argument, but the path puts the project first. For example, ("u1",
        // "p1") gives /projects/p1/users/u1/roles.
        return validateResponse(get("/projects/" + tenantId + "/users" + "/" + userId + "/roles"));
    }
    
    public Response getRolesInDomain(String userId, String domainId) throws ConnectionFailureException {
        // This has the same argument order as getRolesInTenant, with domainId placed before userId
        // in the path.
        return validateResponse(get("/domains/" + domainId + "/users" + "/" + userId + "/roles"));
    }

    /**
     * <p>
     * Updates the tenant with the given uuid.
     * </p>
     * @param uuid The UUID of the tenant to be updated. This must be non-null.
     * 
     * @param updateRequest
     *            Describes the tenant to be updated. This must be non-null.
     * @return The tenant information of the updated tenant.
     */
    @Override
    public Response updateTenant(String uuid, Request updateRequest) throws ConnectionFailureException {
        return validateResponse(patch("/projects/" + uuid, updateRequest));
    }

    /**
     * <p>
     * Deletes an existing tenant.
     * </p>
     * 
     * @param uuid
     *            The UUID of the tenant to be deleted. This must be non-null.
     */
    @Override
    public Response deleteTenant(String uuid) throws ConnectionFailureException {
        return validateResponse(delete("/projects/" + uuid));

    }

    /**
     * <p>
     * Adds a single role to the given user within the given tenant.
     * </p>
     * 
     * @param userId
     *            The user ID to add to the user role. This must be non-null.
     * @param roleUuid
     *            The role ID to add to the user role. This must be non-null.
     * @param projectId
     *            The UUID of the tenant within which the role is to be added.
     *            This must be non-null.
     * @param roleRequest
     *            This parameter can be null or it can contain or be a
     *            pre-formated request payload.
     */
    @Override
    public Response addUserRoleToTenant(String userId, String roleUuid, String projectId, Request roleRequest)
            throws ConnectionFailureException {
        // A grant is a PUT on the full assignment path, so repeating it for an existing assignment
        // does not create a duplicate. roleRequest may be null.
        return validateResponse(put("/projects/" + projectId + "/users" + "/" + userId + "/roles"
                + "/" + roleUuid, roleRequest));
    }
    
    /**
     * The argument named projectId is used as the domain ID in the path.
     */
    public Response addUserRoleToDomain(String userId, String roleUuid, String projectId, Request roleRequest) {
    	return validateResponse(put("/domains/" + projectId + "/users" + "/" + userId + "/roles"
                + "/" + roleUuid, roleRequest));
    }
    
    public Response removeUserRoleFromDomain(String userId, String roleUuid, String projectId) {
    	// The argument named projectId is used as the domain ID, matching addUserRoleToDomain.
    	return validateResponse(delete("/domains/" + projectId + "/users" + "/" + userId + "/roles"
                + "/" + roleUuid));
    }

	/**
     * <p>
     * Removes a single role to the given user within the given tenant.
     * </p>
     * 
     * @param userId
     *            The ID of the user from which to remove the role. This must
     *            be non-null.
     * @param roleUuid
     *            The UUID of the role to be removed from the user. This must be
     *            non-null.
     * @param projectId
     *            The UUID of the tenant within which the role is to be removed.
     *            This must be non-null.
     */
    @Override
    public Response removeUserRoleFromTenant(String userId, String roleUuid, String projectId)
            throws ConnectionFailureException {
        // Undoes addUserRoleToTenant. The argument order is the same, and projectId comes first in
        // the path.
        return validateResponse(delete("/projects/" + projectId + "/users" 
                + "/" + userId + "/roles" + "/" + roleUuid));

    }

    /**
     * <p>
     * Obtains a list of all roles with all information.
     * </p>
     * 
     * @return The full list of roles. This will not be null.
     * @exception ConnectionFailureException
     *                Thrown if there is an issue with the HTTP connection
     *                itself.
     */
    @Override
    public Response getRoles() throws ConnectionFailureException {
        return validateResponse(get("/roles"));
    }

    /**
     * <p>
     * Gets a role given the role identifier.
     * </p>
     * 
     * @param id
     *            The role identifier of the role we want to get.
     * @return The response information.
     * @exception ConnectionFailureException
     *                Thrown if there is an issue with the HTTP connection
     *                itself.
     */
    @Override
    public Response getRole(String id) throws ConnectionFailureException {
        return validateResponse(get("/roles" + "/" + id));
    }

    /**
     * <p>
     * Creates a new role in the Keystone identity store.
     * </p>
     * 
     * @param request
     *            The body of the message as a string. This should contain
     *            whatever encoding information is required by the underlying
     *            provider, and should be ready to send using the associated
     *            HTTP connection.
     * 
     * @return The response from the service.
     * 
     * @exception ConnectionFailureException
     *                Thrown if there is an issue with the HTTP connection
     *                itself.
     */
    @Override
    public Response createRole(Request request) throws ConnectionFailureException {
        return validateResponse(post("/roles", request));
    }

    /**
     * <p>
     * Deletes an existing role from the Keystone identity store.
     * </p>
     * 
     * @param roleId
     *            The identifier of the role to be deleted. This must be
     *            non-null.
     */
    @Override
    public Response deleteRole(String roleId) throws ConnectionFailureException {
        return validateResponse(delete("/roles" + "/" + roleId));
    }

    /**
     * <p>
     * Updates with the given user ID.
     * </p>
     * 
     * @param userId
     *            The ID of user to be updated. This must be non-null.
     * 
     * @param updateRequest
     *            The body of the message as pre-formated string. This should
     *            contain whatever encoding information is required by the
     *            underlying provider, and should be ready to send using the
     *            associated HTTP connection.
     * 
     * @return The user information requested. This will not be null.
     */
    @Override
    public Response updateUser(String userId, Request updateRequest) throws ConnectionFailureException {
        // V3 updates users with PATCH, so only the fields in the request change.
        return validateResponse(patch("/users/" + userId, updateRequest));
    }



    public Response getServices() throws ConnectionFailureException {
        return validateResponse(get("/services"));
    }

    @Override
    public Response getEndpoints(String accessId) throws ConnectionFailureException {
        return validateResponse(get("/endpoints"));
    }





    @Override
    public Response updateUserDefaultTenant(String userId, Request updateRequest) {
        return validateResponse(put("/users/" + userId + "/tenant", updateRequest));
    }





    @Override
    public Response getUserRoles(String userUuid) {
        return validateResponse(get("/users/" + userUuid + "/roles"));
    }





    @Override
    public Response setUserRole(String userUuid, Request userRoleRequest) {
        return validateResponse(post("/users/" + userUuid + "/roles", userRoleRequest));
    }





    @Override
    public Response removeUserFromRole(String userUuid, String userRoleId) {
        return validateResponse(delete("/users/" + userUuid + "/roles" + "/" + userRoleId));
    }

}
