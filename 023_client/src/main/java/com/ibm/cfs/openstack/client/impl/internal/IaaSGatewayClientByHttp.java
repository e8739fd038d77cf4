/*
 * Manages Keystone identity data through an identity administration service: tenants or projects,
 * users, roles, role grants on tenants and domains, domains, and raw endpoint and service
 * listings. The constructor opens the identity connection, uses an unscoped system access to find
 * the configured default tenant and the Public tenant, records both in the access manager, and
 * then opens the administrator connection with access scoped to the default tenant. Most calls
 * afterwards go through admin, which takes that access for each call, retries once after a 401,
 * and routes any other failure to the shared error handler. Calls that only exist in Identity V3
 * first pass through v3. Tenant usage and license-key updates use the compute and gateway services
 * with their own accesses instead.
 */
package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.openstack.client.Constants;
import com.ibm.cfs.openstack.client.IaaSGatewayClient;
import com.ibm.cfs.openstack.client.OpenStackClientConfiguration;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.io.parsers.internal.DomainParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.DomainsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.RoleParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.RolesParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.TenantParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.TenantUsageParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.TenantsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.UserParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.UserRolesParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.UsersParser;
import com.ibm.cfs.openstack.client.requests.internal.CreateDomainRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.CreateRoleRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.CreateTenantRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.CreateUserRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.CreateUserRoleRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.UpdateDomainRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.UpdateTenantRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.UpdateUserRequestFactory;
import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.openstack.client.resources.Domain;
import com.ibm.cfs.openstack.client.resources.Domains;
import com.ibm.cfs.openstack.client.resources.Endpoint;
import com.ibm.cfs.openstack.client.resources.Role;
import com.ibm.cfs.openstack.client.resources.Roles;
import com.ibm.cfs.openstack.client.resources.Service;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.resources.TenantUsage;
import com.ibm.cfs.openstack.client.resources.Tenants;
import com.ibm.cfs.openstack.client.resources.User;
import com.ibm.cfs.openstack.client.resources.UserRoles;
import com.ibm.cfs.openstack.client.resources.Users;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The IaaS gateway client of a real cloud: the Keystone side (tenants or projects, users, roles,
 * role grants, domains, the catalog) over HTTP. It sets up the identity connections and the access
 * manager that the OpenStack client of the same configuration then uses, and finds the default
 * tenant (the configured tenant name) and the Public tenant.
 * <p>
 * Administration requests run with the system user's default tenant access; a 401 answer refreshes
 * that access and retries once. Domain calls need Identity V3.
 */
public class IaaSGatewayClientByHttp implements IaaSGatewayClient {

    /**
     * Localized message catalog used to build client exceptions and severe log text.
     */
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final Logger logger = Log.getInstance();
    private static final String CLASS_NAME = IaaSGatewayClientByHttp.class.getName();

    /**
     * The tenant name whose id is given to the access manager as the public tenant.
     */
    private static final String PUBLIC_TENANT_NAME = "Public";

    /**
     * Kept so that getDefaultTenantName can return the configured tenant name.
     */
    private final OpenStackClientConfiguration clientConfig;
    /**
     * The connections, services and access manager are all obtained for this configuration and are
     * shared with other code that asks for the same configuration.
     */
    private final OpenStackServiceConnections connections;
    private final OpenStackServices services;
    private final AccessManager accessManager;
    /**
     * Set only in the constructor; it is never null once the constructor has returned.
     */
    private Tenant defaultTenant;

    /**
     * A request against the administrator identity service.
     */
    private interface AdminCall {
        /**
         * Implementations are lambdas passed to admin. They may run twice, the second time after a
         * 401, so each must be safe to repeat.
         */
        Response call(OpenStackAdministratorIdentityServiceByHttp service) throws ConnectionFailureException, OpenStackClientException;
    }

    /**
     * The order matters: the identity service has to exist before any access is fetched, and the
     * default tenant id has to be set before the tenant-scoped access used for the administrator
     * connection is requested.
     */
    public IaaSGatewayClientByHttp(OpenStackClientConfiguration clientConfig) throws OpenStackClientException {
        logger.entering(CLASS_NAME, "IaaSGatewayClientByHttp", clientConfig);
        Assertions.assertNotNull(OpenStackClientConfiguration.class, "clientConfig", clientConfig);
        this.clientConfig = clientConfig;
        this.connections = OpenStackServiceConnections.getInstance(clientConfig);
        this.services = OpenStackServices.getInstance(clientConfig);
        this.accessManager = AccessManagerFactory.getInstance(clientConfig);

        HttpConnection identityConnection = connections.getIdentityServiceConnection();
        String version = connections.getIdentityVersion();
        // Null is passed where an access would go, because no access exists yet at this point.
        accessManager.createIdentityService(identityConnection, null, version);
        services.setIdentityServiceConnection(identityConnection);
        services.setIdentityServiceVersion(version);
        // With no configured domain name, the access manager keeps whatever admin default domain
        // it already has.
        if (clientConfig.getDomainName() != null) {
            accessManager.setAdminDefaultDomainName(clientConfig.getDomainName());
        }

        // The unscoped system access names the tenants the system user may use; the configured
        // tenant becomes the default one.
        Access access = accessManager.getSystemUserNonTentantScopedAccess();
        // Tenants are listed through the ordinary identity service, because the administrator
        // service is not set up yet.
        Tenants tenants = new TenantsParser(services.getIdentityService(access).getTenants()).parse();
        if (tenants != null && tenants.getTenants() != null) {
            for (Tenant tenant : tenants.getTenants()) {
                // If several tenants carry the configured name, the last one in the list wins.
                // Because of the else-if, a configured tenant that is itself named "Public"
                // becomes the default tenant and is not recorded as the public tenant.
                if (tenant.getName() != null && tenant.getName().equals(clientConfig.getTenantName())) {
                    defaultTenant = tenant;
                } else if (PUBLIC_TENANT_NAME.equals(tenant.getName())) {
                    accessManager.setPublicTenantId(tenant.getId());
                }
            }
        }
        // When no tenant matches, construction fails with the tenant name and host in the message,
        // and no client is returned.
        if (defaultTenant == null) {
            OpenStackClientException e = new OpenStackClientException(MESSAGES, "exception.error.getting.default.tenant",
                    clientConfig.getTenantName(), clientConfig.getHostname());
            logger.throwing(CLASS_NAME, "IaaSGatewayClientByHttp", e);
            throw e;
        }
        // This id is what the default-tenant-scoped access requested on the next line is scoped
        // to.
        accessManager.setAdminDefaultTenantId(defaultTenant.getId());

        Access systemAccess = accessManager.getSystemUserDefaultTenantScopedAccess();
        // The administrator connection, base URI and version all come from the connections object;
        // the services object keeps its own copy of each one.
        HttpConnection adminConnection = connections.getAdministratorIdentityServiceConnection(systemAccess);
        accessManager.createAdministratorIdentityService(adminConnection, connections.getAdminIdentityBaseUri(),
                connections.getAdminIdentityVersion(), systemAccess);
        services.setAdministratorIdentityServiceConnection(adminConnection);
        services.setAdministratorIdentityServiceBaseUri(connections.getAdminIdentityBaseUri());
        services.setAdministratorIdentityServiceVersion(connections.getAdminIdentityVersion());
        logger.exiting(CLASS_NAME, "IaaSGatewayClientByHttp");
    }

    /**
     * Sends an administration request, refreshing the access and retrying once on 401, and fails
     * with the service's error for any other unsuccessful answer.
     */
    private Response admin(String methodName, AdminCall call) throws OpenStackClientException, ConnectionFailureException {
        // The access is fetched on every call, so a refresh done earlier by another call is picked
        // up here.
        Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
        OpenStackAdministratorIdentityServiceByHttp service = services.getAdministratorIdentityService(access);
        Response response = call.call(service);
        // Only one retry is made. If the second answer is also 401, it falls through to the
        // failure check below.
        if (response.getStatus() == Constants.UNAUTHORIZED_RESPONSE_STATUS) {
            access = accessManager.refreshAccess(access);
            service = services.getAdministratorIdentityService(access);
            // The service is obtained again for the refreshed access and is also given that access
            // explicitly before the call is repeated.
            service.updateAccesInfo(access);
            response = call.call(service);
        }
        if (!response.isSuccessful()) {
            // Every unsuccessful answer is passed to the shared handler with the caller's method
            // name, including a second 401 or a non-401 error on the first try.
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, methodName, response);
        }
        return response;
    }

    /**
     * The administrator identity service as Identity V3; other versions have no domains.
     */
    private static OpenStackIdentityV3ServiceByHttp v3(OpenStackAdministratorIdentityServiceByHttp service, String methodName) {
        // A V2-style administrator service cannot serve domain or V3-only project calls, so it is
        // routed to the illegal-argument handler.
        if (!(service instanceof OpenStackIdentityV3ServiceByHttp)) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, methodName,
                    MESSAGES.getString("log.severe.identity.v3.required"));
        }
        return (OpenStackIdentityV3ServiceByHttp) service;
    }

    @Override
    public void pingCloud() throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "pingCloud");
        Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
        Response response = services.getIdentityService(access).getVersion();
        // HTTP 300 (Multiple Choices) also counts as reachable, because a version request can
        // answer with a list of versions.
        if (!response.isSuccessful() && response.getStatus() != 300) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "pingCloud", response);
        }
        logger.exiting(CLASS_NAME, "pingCloud");
    }

    @Override
    public void shutdown() throws InterruptedException {
        // Cached accesses are cleared first, then the cached services, and the underlying
        // connections are destroyed last.
        accessManager.clearAllAccess();
        services.clearAllIdentityServices();
        services.clearAllAdministratorIdentityServices();
        connections.destroyIdentityServiceConnection();
        connections.destroyAdministratorIdentityServiceConnection();
    }

    @Override
    public Tenants getAllTenants() throws OpenStackClientException, ConnectionFailureException {
        // Unlike getTenants, this lists every tenant through the administrator service.
        return new TenantsParser(admin("getAllTenants", s -> s.getTenants())).parse();
    }

    /**
     * The tenants the current user may use.
     */
    @Override
    public Tenants getTenants() throws OpenStackClientException, ConnectionFailureException {
        // Uses the current user's unscoped access instead of the system user's, and is not retried
        // on 401.
        Access access = accessManager.getCurrentUserNonTentantScopedAccess();
        Response response = services.getIdentityService(access).getTenants();
        if (!response.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getTenants", response);
        }
        return new TenantsParser(response).parse();
    }

    @Override
    public Tenant getTenant(String tenantId) throws OpenStackClientException, ConnectionFailureException {
        return new TenantParser(admin("getTenant", s -> s.getTenant(tenantId))).parse();
    }

    @Override
    public Tenants getProjectsByDomainId(String domainId) throws OpenStackClientException, ConnectionFailureException {
        return new TenantsParser(admin("getProjectsByDomainId", s -> v3(s, "getProjectsByDomainId").getProjectsByDomainId(domainId))).parse();
    }

    @Override
    public TenantUsage getTenantUsage(String tenantId) throws OpenStackClientException, ConnectionFailureException {
        // Usage comes from the compute service with a system access scoped to the tenant being
        // queried, not to the default tenant.
        Access access = accessManager.getSystemUserTenantScopedAccess(tenantId);
        Response response = services.getComputeService(access).getTenantUsage(tenantId);
        if (!response.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getTenantUsage", response);
        }
        return new TenantUsageParser(response).parse();
    }

    @Override
    public Tenant createTenant(Tenant displayTenant) throws OpenStackClientException, ConnectionFailureException {
        // The request is built once, outside the lambda, so a retry after a 401 sends the same
        // request object.
        Request request = new CreateTenantRequestFactory(displayTenant).createJSONRequest();
        return new TenantParser(admin("createTenant", s -> s.createTenant(request))).parse();
    }

    @Override
    public void updateTenant(String id, Tenant displayTenant) throws OpenStackClientException, ConnectionFailureException {
        Request request = new UpdateTenantRequestFactory(displayTenant).createJSONRequest();
        admin("updateTenant", s -> s.updateTenant(id, request));
    }

    @Override
    public void deleteTenant(String id) throws OpenStackClientException, ConnectionFailureException {
        admin("deleteTenant", s -> s.deleteTenant(id));
    }

    @Override
    public Users getUsers() throws OpenStackClientException, ConnectionFailureException {
        return new UsersParser(admin("getUsers", s -> s.getUsers())).parse();
    }

    @Override
    public User getUser(String userId) throws OpenStackClientException, ConnectionFailureException {
        return new UserParser(admin("getUser", s -> s.getUser(userId))).parse();
    }

    @Override
    public User createUser(User displayUser) throws OpenStackClientException, ConnectionFailureException {
        Request request = new CreateUserRequestFactory(displayUser).createJSONRequest();
        return new UserParser(admin("createUser", s -> s.createUser(request))).parse();
    }

    @Override
    public void updateUser(String userId, User displayUser) throws OpenStackClientException, ConnectionFailureException {
        Request request = new UpdateUserRequestFactory(displayUser).createJSONRequest();
        admin("updateUser", s -> s.updateUser(userId, request));
    }

    @Override
    public void deleteUser(String userId) throws OpenStackClientException, ConnectionFailureException {
        admin("deleteUser", s -> s.deleteUser(userId));
    }

    @Override
    public Role getRole(String roleId) throws OpenStackClientException, ConnectionFailureException {
        return new RoleParser(admin("getRole", s -> s.getRole(roleId))).parse();
    }

    @Override
    public Roles getRoles() throws OpenStackClientException, ConnectionFailureException {
        return new RolesParser(admin("getRoles", s -> s.getRoles())).parse();
    }

    @Override
    public Role createRole(String roleName) throws OpenStackClientException, ConnectionFailureException {
        Request request = new CreateRoleRequestFactory(roleName).createJSONRequest();
        return new RoleParser(admin("createRole", s -> s.createRole(request))).parse();
    }

    @Override
    public void deleteRole(String roleId) throws OpenStackClientException, ConnectionFailureException {
        admin("deleteRole", s -> s.deleteRole(roleId));
    }

    @Override
    public Users getTenantUsers(String tenantId) throws OpenStackClientException, ConnectionFailureException {
        return new UsersParser(admin("getTenantUsers", s -> s.getUsersByTenant(tenantId))).parse();
    }

    @Override
    public UserRoles getUserRoles(String userId) throws OpenStackClientException, ConnectionFailureException {
        return new UserRolesParser(admin("getUserRoles", s -> s.getUserRoles(userId))).parse();
    }

    /**
     * Grants the role to the user on the tenant and returns the role.
     */
    @Override
    public Role setUserRole(String tenantId, String userId, String roleId) throws OpenStackClientException, ConnectionFailureException {
        // The boolean returned by addUserToTenant is not checked here; the role is then read back
        // by id with a second administration request.
        addUserToTenant(userId, tenantId, roleId);
        return getRole(roleId);
    }

    @Override
    public void removeUserRole(String userId, String roleId) throws OpenStackClientException, ConnectionFailureException {
        admin("removeUserRole", s -> s.removeUserFromRole(userId, roleId));
    }

    @Override
    public boolean addUserToTenant(String userId, String tenantId, String roleId) throws OpenStackClientException, ConnectionFailureException {
        // The same factory serves tenant and domain grants; the tenant id goes in the second
        // position.
        Request request = new CreateUserRoleRequestFactory(roleId, tenantId).createJSONRequest();
        // Returns whether the final answer, after any retry, was successful.
        return admin("addUserToTenant", s -> s.addUserRoleToTenant(userId, roleId, tenantId, request)).isSuccessful();
    }

    @Override
    public boolean addUserToDomain(String userId, String roleId, String domainId) throws OpenStackClientException, ConnectionFailureException {
        // Here the domain id takes the place that addUserToTenant fills with the tenant id.
        Request request = new CreateUserRoleRequestFactory(roleId, domainId).createJSONRequest();
        return admin("addUserToDomain", s -> v3(s, "addUserToDomain").addUserRoleToDomain(userId, roleId, domainId, request)).isSuccessful();
    }

    @Override
    public Roles getRolesInTenant(String tenantId, String userId) throws OpenStackClientException, ConnectionFailureException {
        // The arguments are passed to the service in the order user, then tenant, which is the
        // reverse of this method's parameters.
        return new RolesParser(admin("getRolesInTenant", s -> s.getRolesInTenant(userId, tenantId))).parse();
    }

    @Override
    public Roles getRolesInDomain(String domainId, String userId) throws OpenStackClientException, ConnectionFailureException {
        return new RolesParser(admin("getRolesInDomain", s -> v3(s, "getRolesInDomain").getRolesInDomain(userId, domainId))).parse();
    }

    @Override
    public boolean removeUserFromDomain(String userId, String domainId, String roleId) throws OpenStackClientException, ConnectionFailureException {
        // Note the parameter order: this method takes the domain before the role, while the
        // service call takes the role before the domain.
        return admin("removeUserFromDomain", s -> v3(s, "removeUserFromDomain").removeUserRoleFromDomain(userId, roleId, domainId)).isSuccessful();
    }

    @Override
    public boolean removeUserFromTenant(String userId, String tenantId, String roleId) throws OpenStackClientException, ConnectionFailureException {
        return admin("removeUserFromTenant", s -> s.removeUserRoleFromTenant(userId, roleId, tenantId)).isSuccessful();
    }

    @Override
    public Domain createDomain(Domain domain) throws OpenStackClientException, ConnectionFailureException {
        Request request = new CreateDomainRequestFactory(domain).createJSONRequest();
        return new DomainParser(admin("createDomain", s -> v3(s, "createDomain").createDomain(request))).parse();
    }

    @Override
    public Domains getAllDomains() throws OpenStackClientException, ConnectionFailureException {
        return new DomainsParser(admin("getAllDomains", s -> v3(s, "getAllDomains").getDomains())).parse();
    }

    @Override
    public Domain getDomain(String domainId) throws OpenStackClientException, ConnectionFailureException {
        return new DomainParser(admin("getDomain", s -> v3(s, "getDomain").getDomain(domainId))).parse();
    }

    @Override
    public void updateDomain(String domainId, Domain domain) throws OpenStackClientException, ConnectionFailureException {
        Request request = new UpdateDomainRequestFactory(domain).createJSONRequest();
        admin("updateDomain", s -> v3(s, "updateDomain").updateDomain(domainId, request));
    }

    @Override
    public void deleteDomain(String domainId) throws OpenStackClientException, ConnectionFailureException {
        admin("deleteDomain", s -> v3(s, "deleteDomain").deleteDomain(domainId));
    }

    @Override
    public AccessManager getAccessManager() {
        return accessManager;
    }

    @Override
    public Tenant getDefaultTenant() {
        return defaultTenant;
    }

    @Override
    public OpenStackServices getOpenStackServices() {
        return services;
    }

    @Override
    public boolean isSimpleTokenAuthEnabled() {
        return accessManager.isSimpleTokenAuthEnabled();
    }

    @Override
    public String getDefaultTenantName() {
        return clientConfig.getTenantName();
    }

    /**
     * The domain of that name; null when there is none.
     */
    @Override
    public Domain getDomainByName(String domainName) throws OpenStackClientException, ConnectionFailureException {
        // The lookup by name returns a list; only the first entry is used.
        Domains domains = new DomainsParser(admin("getDomainByName", s -> v3(s, "getDomainByName").getDomainByName(domainName))).parse();
        if (domains == null || domains.getDomains() == null || domains.getDomains().isEmpty()) {
            return null;
        }
        return domains.getDomains().get(0);
    }

    /**
     * The project of that name in the domain; null when there is none.
     */
    @Override
    public Tenant getTenant(String projectName, String domainId) throws OpenStackClientException, ConnectionFailureException {
        // The name "getTenant" is shared with the lookup by id, so error logs from the two methods
        // show the same method name.
        Tenants tenants = new TenantsParser(admin("getTenant", s -> v3(s, "getTenant").getTenant(projectName, domainId))).parse();
        if (tenants == null || tenants.getTenants() == null || tenants.getTenants().isEmpty()) {
            return null;
        }
        return tenants.getTenants().get(0);
    }

    @Override
    public String getEndpoints(String tokenId) throws OpenStackClientException, ConnectionFailureException {
        // Returns the raw response body without parsing it.
        return admin("getEndpoints", s -> s.getEndpoints(tokenId)).getEntity();
    }

    @Override
    public String getServices(String tokenId) throws OpenStackClientException, ConnectionFailureException {
        // Returns the raw body of the V3 service listing; tokenId is not passed on to the service
        // call.
        return admin("getServices", s -> v3(s, "getServices").getServices()).getEntity();
    }

    /**
     * The regions of the identity endpoints in the system user's catalog, each once.
     */
    @Override
    public List<String> getRegionList() throws OpenStackClientException, ConnectionFailureException {
        // Reads the cached system access's catalog, so no request is sent. For example, identity
        // endpoint regions A, A, null, B give [A, B], in order of first appearance.
        List<String> regions = new ArrayList<String>();
        Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
        if (access.getServiceCatalog() != null) {
            List<Endpoint> endpoints = access.getServiceCatalog().getEndpointListByType(Service.ServiceType.IDENTITY);
            if (endpoints != null) {
                for (Endpoint endpoint : endpoints) {
                    if (endpoint.getRegion() != null && !regions.contains(endpoint.getRegion())) {
                        regions.add(endpoint.getRegion());
                    }
                }
            }
        }
        return regions;
    }

    /**
     * Authenticates the user; returns the token's user, or null when Keystone refuses.
     */
    @Override
    public User login(String username, String password, String tenantId, String domainId)
            throws OpenStackClientException, ConnectionFailureException {
        // createAccess takes the domain before the tenant, the reverse of this method's parameter
        // order.
        Access access = accessManager.createAccess(username, password, domainId, tenantId);
        // A missing access, a missing response or an unsuccessful response all count as a refused
        // login, and give null instead of an exception.
        if (access == null || access.getResponse() == null || !access.getResponse().isSuccessful()) {
            return null;
        }
        return access.getUser();
    }

    @Override
    public String updateLicenseKey(InputStream licenseKeyStream) throws OpenStackClientException, ConnectionFailureException {
        Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
        // The gateway connection is rebuilt from the current system access and set on every call,
        // before the gateway service is looked up.
        services.setGatewayServiceConnection(connections.getGatewayServiceConnection(access));
        Request request;
        try {
            // A failure to read the stream is logged as severe with its detailed message, then
            // wrapped and rethrown as a client exception.
            request = OpenStackClientUtils.createOpenStackAdminRequest(licenseKeyStream);
        } catch (IOException e) {
            OpenStackClientException oe = new OpenStackClientException(e, MESSAGES, "exception.reading.license.key", e.getLocalizedMessage());
            logger.log(Level.SEVERE, oe.getDetailedMessage(Locale.getDefault()), oe);
            throw oe;
        }
        // This call has no 401 retry, unlike the admin path.
        Response response = services.getGatewayService(access).updateLicenseKey(request);
        if (!response.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "updateLicenseKey", response);
        }
        // Returns the gateway's response body as it is.
        return response.getEntity();
    }
}
