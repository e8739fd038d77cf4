package com.ibm.cfs.openstack.client;

import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.impl.internal.AccessManager;
import com.ibm.cfs.openstack.client.impl.internal.OpenStackServices;
import com.ibm.cfs.openstack.client.resources.Domain;
import com.ibm.cfs.openstack.client.resources.Domains;
import com.ibm.cfs.openstack.client.resources.Role;
import com.ibm.cfs.openstack.client.resources.Roles;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.resources.TenantUsage;
import com.ibm.cfs.openstack.client.resources.Tenants;
import com.ibm.cfs.openstack.client.resources.User;
import com.ibm.cfs.openstack.client.resources.UserRoles;
import com.ibm.cfs.openstack.client.resources.Users;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.util.io.ParserException;

import java.io.InputStream;
import java.util.List;

/**
 * Client for the identity side of the IaaS gateway.
 */
public interface IaaSGatewayClient {

    /**
     * Reports failure only by throwing; a normal return is the success result.
     */
    public void pingCloud() throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Shutdown and wait for the non essential background threads.
     * 
     * It is a blocking call until everything has been cleaned up.
     * @throws InterruptedException 
     */
    public void shutdown() throws InterruptedException;
    
    /**
     * Retrieves all tenants.
     * @return the list
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Tenants getAllTenants() throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Retrieves all tenants.
     * @return the list
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Tenants getTenants() throws OpenStackClientException, ConnectionFailureException;

    /**
     * Retrieves single tenant detail.
     * @param tenantId
     * @return Tenant object.
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Tenant getTenant(String tenantId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Retrieves the list of projects in the specified domain.
     * @param domainId
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Tenants getProjectsByDomainId(String domainId) throws OpenStackClientException, ConnectionFailureException;

    /**
     * Retrieves the tenant usage for the specified tenant.
     * @param tenantId the tenant id
     * @return the tenant usage
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public TenantUsage getTenantUsage(String tenantId) throws OpenStackClientException, ConnectionFailureException;

    /**
     * Returns a Tenant object; use that rather than the argument.
     */
    public Tenant createTenant(Tenant displayTenant) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * The id argument selects the tenant to update, separately from the values carried in
     * displayTenant.
     */
    public void updateTenant(String id, Tenant displayTenant) throws OpenStackClientException, ConnectionFailureException;
    
    public void deleteTenant(String id) throws OpenStackClientException, ConnectionFailureException;
   
    /**
     * @return a collection
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Users getUsers() throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * @param userId
     * @return a single user
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public User getUser(String userId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
    * Create a new user
    * @param displayUser
    * @return the new user
    * @throws OpenStackClientException
    * @throws ConnectionFailureException 
    */
    public User createUser(User displayUser) throws OpenStackClientException, ConnectionFailureException;
   
    /**
     * Update a user
     * @param userId
     * @param displayUser
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void updateUser(String userId, User displayUser) throws OpenStackClientException, ConnectionFailureException;
   
    /**
     * Delete a user
     * @param userId
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void deleteUser(String userId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Get a role.
     * @param roleId
     * @return the role.
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Role getRole(String roleId) throws OpenStackClientException, ConnectionFailureException;

    /**
     * Get all roles.
     * @return all roles
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Roles getRoles() throws OpenStackClientException, ConnectionFailureException;    

    /**
     * Create a new role.
     * @param roleName
     * @return the new role.
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Role createRole(String roleName) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Delete a role.
     * @param roleId
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void deleteRole(String roleId) throws OpenStackClientException, ConnectionFailureException;

    /**
     * @param tenantId
     * @return a collection
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Users getTenantUsers(String tenantId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Gets user roles.
     * @param userId
     * @return all user roles assigned to the user.
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public UserRoles getUserRoles(String userId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Associate a user to a role and a project/domain.
     * @param tenantId
     * @param userId
     * @param roleId
     * @return the new user role.
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Role setUserRole(String tenantId, String userId, String roleId) throws OpenStackClientException, ConnectionFailureException;

    /**
     * Remove a user to a role assignment
     * @param userId
     * @param roleId
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void removeUserRole(String userId, String roleId) throws OpenStackClientException, ConnectionFailureException;
   
    /**
     * Argument order is user, tenant, role; addUserToDomain and removeUserFromDomain put role and
     * domain in different places, and all are plain Strings, so a swap still compiles.
     */
    public boolean addUserToTenant(String userId, String tenantId, String roleId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Order here is user, role, domain, unlike removeUserFromDomain, which takes user, domain,
     * role.
     */
    public boolean addUserToDomain(String userId, String roleId, String domainId) throws OpenStackClientException, ConnectionFailureException;

    /**
     * Container id comes first and user id second, the reverse of the add and remove methods.
     */
    public Roles getRolesInTenant (String tenantId, String userId) throws OpenStackClientException, ConnectionFailureException; 
    
    /**
     * Same argument order as getRolesInTenant: domain id, then user id.
     */
    public Roles getRolesInDomain (String domainId, String userId) throws  OpenStackClientException, ConnectionFailureException; 
    
    /**
     * Order is user, domain, role, unlike addUserToDomain, which takes user, role, domain.
     */
    public boolean removeUserFromDomain(String userId, String domainId, String roleId) throws OpenStackClientException, ConnectionFailureException;

    /**
     * Order is user, tenant, role, matching addUserToTenant.
     */
    public boolean removeUserFromTenant(String userId, String tenantId, String roleId) throws OpenStackClientException, ConnectionFailureException;

    /**
     * Returns a Domain object; use that rather than the argument.
     */
    public Domain createDomain(Domain domain) throws OpenStackClientException, ConnectionFailureException;

    public Domains getAllDomains() throws OpenStackClientException, ConnectionFailureException; 
    
    public Domain getDomain(String domainId) throws OpenStackClientException, ConnectionFailureException; 
    
    /**
     * The id selects the domain to update, separately from the values in the domain argument.
     */
    public void updateDomain(String domainId, Domain domain) throws OpenStackClientException, ConnectionFailureException;
    
    public void deleteDomain(String domainId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * @return the access manager
     */
    public AccessManager getAccessManager();
    
    /**
     * @return the default tenant resource or null if it does not exist
     */
    public Tenant getDefaultTenant();
    
    /**
     * Like getAccessManager and getDefaultTenant, declares no checked exceptions.
     */
    public OpenStackServices getOpenStackServices();

    /**
     * 
     * @return true if the simple token authentication is enabled in the configuration.
     */
    public boolean isSimpleTokenAuthEnabled();
    
    /**
     * Returns the default OpenStack tenant name.
     */
    public String getDefaultTenantName();
    
    /**
     * Looks up by name, whereas getDomain takes an id.
     */
    public Domain getDomainByName(String domainName) throws OpenStackClientException, ConnectionFailureException; 
    
    /**
     * This overload takes a project name plus a domain id, while the single-argument getTenant
     * takes a tenant id; both parameters are Strings, so a wrong call still compiles.
     */
    public Tenant getTenant(String projectName, String domainId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Unlike OpenStackClient.getEndpoints, this also declares ParserException, so callers of this
     * interface must handle it.
     */
    public String getEndpoints(String tokenId) throws OpenStackClientException, ConnectionFailureException, ParserException;
    
    public String getServices(String tokenId) throws OpenStackClientException, ConnectionFailureException;
    
    public List<String> getRegionList() throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Scope is given by both a tenant id and a domain id; the result is a User.
     */
    public User login(final String username, final String password, final String tenantId, final String domainId)
            throws OpenStackClientException, ConnectionFailureException;

    /**
     * Same signature as OpenStackClient.updateLicenseKey, so both interfaces expose the same
     * operation.
     */
    public String updateLicenseKey(InputStream licenseKeyStream) throws OpenStackClientException, ConnectionFailureException;
    
}
