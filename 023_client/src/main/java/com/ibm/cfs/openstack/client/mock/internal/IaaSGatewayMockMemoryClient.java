/*
 * Serves the IaaS gateway client interface entirely from memory: tenant, user, role, domain, usage
 * and catalog calls are answered from an OpenStackMockDataModel held by each client instance, and
 * no cloud is contacted. Most public methods trace entry and exit, validate arguments, delegate to
 * the model, and attach one of three canned Response objects: 200 success, 500 error, or 404 not
 * found. Role membership is stored as UserRole records that link a user and a role to a tenant or
 * domain id; the add, query and remove methods for tenants and domains all work on these records.
 * Calls on one instance share the model, so each change is visible to later calls on that
 * instance. Connection, license, login and access-manager methods do nothing or return null.
 */
package com.ibm.cfs.openstack.client.mock.internal;

import com.ibm.cfs.openstack.client.IaaSGatewayClient;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.impl.internal.AccessManager;
import com.ibm.cfs.openstack.client.impl.internal.Log;
import com.ibm.cfs.openstack.client.impl.internal.Messages;
import com.ibm.cfs.openstack.client.impl.internal.OpenStackServices;
import com.ibm.cfs.openstack.client.resources.Domain;
import com.ibm.cfs.openstack.client.resources.Domains;
import com.ibm.cfs.openstack.client.resources.Flavor;
import com.ibm.cfs.openstack.client.resources.Role;
import com.ibm.cfs.openstack.client.resources.Roles;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.ServerUsage;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.resources.TenantUsage;
import com.ibm.cfs.openstack.client.resources.Tenants;
import com.ibm.cfs.openstack.client.resources.User;
import com.ibm.cfs.openstack.client.resources.UserRole;
import com.ibm.cfs.openstack.client.resources.UserRoles;
import com.ibm.cfs.openstack.client.resources.Users;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class IaaSGatewayMockMemoryClient implements IaaSGatewayClient {

	private static final Logger logger = Log.getInstance();
	private static final String CLASS_NAME = IaaSGatewayMockMemoryClient.class.getName();
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();


	public static final String DEFAULT_TENANT_NAME = "admin";
	public static final String PUBLIC_TENANT_NAME = "Public";
	public static final String DEFAULT_DOMAIN_NAME = "Default";

	public final static String DEFAULT_DOMAIN_ID = "default";

	/**
	 * The same instance is attached to every result given a success status, rather than a new
	 * Response per call.
	 */
	private Response SUCCESS_RESPONSE = new Response(200, "");
	/**
	 * Used by createUser when the requested name already exists; the body imitates a compute fault
	 * document with code 500.
	 */
	private Response ERROR_RESPONSE = new Response(500,
			"{\"computeFault\": {\"code\": 500, \"message\": \"Fault!\", \"details\": \"This is a mock error response.\"}}");
	/**
	 * Used by updateTenant, updateUser and updateDomain when the model lookup for the id returns
	 * null.
	 */
	private Response NOT_FOUND_RESPONSE = new Response(404,
			"{\"computeFault\": {\"code\": 404, \"message\": \"Fault!\", \"details\": \"This is a mock not found response.\"}}");

	/**
	 * Created per client instance by this initializer; the reads and writes below go through it,
	 * so its contents are the whole state of the client.
	 */
	private OpenStackMockDataModel mockDataModel = new OpenStackMockDataModel();


	private static final String RES_URL_FLAVOR_EXTRA_SPEC = "/flavors/[^/]*/os-extra_specs/[^/]*";
	private static final String RES_URL_IMAGE = "/images/[^/]*";
	private static final String RES_URL_LICENSE = "licensing";

	/**
	 * Nothing to set up here, because every field is filled by its initializer.
	 */
	public IaaSGatewayMockMemoryClient() {
		
	}

	/*
	 * Methods that can be used to check if the cloud or the service is up
	 * 
	 */


	@Override
	public void pingCloud()
			throws OpenStackClientException, ConnectionFailureException {
		// No cloud exists behind this client, so the ping only traces and returns normally.
		logger.entering(CLASS_NAME, "pingCloud");

		logger.exiting(CLASS_NAME, "pingCloud");

	}

	@Override
	public void shutdown() throws InterruptedException {
		// No threads or connections are held, so shutdown only traces.
		logger.entering(CLASS_NAME, "shutdown");
		logger.exiting(CLASS_NAME, "shutdown");

	}

	// Tenant methods

	@Override
	public Tenants getTenants()
			throws OpenStackClientException, ConnectionFailureException {
		// Delegates to getAllTenants, so both methods return the model's full tenant list with the
		// success response.
		Tenants tenants = getAllTenants();
		logger.exiting(CLASS_NAME, "getTenants", tenants.getTenants().size());
		return tenants;
	}

	@Override
	public Tenants getAllTenants()
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getAllTenants");

		Tenants tenants = new Tenants();
		List<Tenant> tenantsList = mockDataModel.getTenants();
		tenants.setTenants(tenantsList);

		tenants.setResponse(SUCCESS_RESPONSE);
		logger.exiting(CLASS_NAME, "getAllTenants", tenants.getTenants().size());
		return tenants;
	}

	@Override
	public Tenant getTenant(String uuid)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getTenant");

		// Unlike updateTenant, no 404 response is produced here; whatever the model returns for
		// the id, including null, is passed back.
		Tenant tenant = mockDataModel.getTenant(uuid);
		logger.exiting(CLASS_NAME, "getTenant", tenant);
		return tenant;
	}

	@Override
	public Tenant createTenant(Tenant tenant)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "createTenant");

		// Only the exact string "v2.0" takes the domain-less path; any other value, such as "v3",
		// resolves a domain for the new tenant.
		String keystoneVersion = OpenStackClientUtils.getKeystoneVersion();
		if (keystoneVersion.equals("v2.0")) {
			tenant = mockDataModel.createTenant(tenant.getName(), tenant.getDescription(), tenant.isEnabled(), null);
		}else{ //else domain support
			//Domain Support
			Domain domain = null;
			// An explicit domain id wins; an empty string is treated the same as an unset id.
			if (tenant.getDomainId() != null && !tenant.getDomainId().isEmpty()) {
				domain = mockDataModel.getDomain(tenant.getDomainId());
			}else {//If domain id isn't set use default or configured domain name
				// The properties file is read on each call; without the domain-name property the
				// name "Default" is used.
				String defaultDomainName = FileUtils.readPropertiesFile("openstack.properties").getProperty("com.ibm.cfs.cloud.openstack.domain.name", DEFAULT_DOMAIN_NAME);
				domain = mockDataModel.getDomainByName(defaultDomainName);
			}
			// The tenant the model returns replaces the argument, and the success response is set
			// on that returned object.
			tenant = mockDataModel.createTenant(tenant.getName(), tenant.getDescription(), tenant.isEnabled(), domain);

		}

		tenant.setResponse(SUCCESS_RESPONSE);
		logger.exiting(CLASS_NAME, "createTenant", tenant);

		return tenant;
	}

	@Override
	public void updateTenant(String uuid, Tenant updatedTenant)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "updateTenant");

		Tenant tenant = mockDataModel.getTenant(uuid);
		// The existing tenant is looked up first so an unknown id is reported with the 404
		// response via processServiceRequestException.
		if (tenant == null){
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
					"updateTenant",
					NOT_FOUND_RESPONSE);
		}

		// Only name, description and enabled flag are taken from updatedTenant; its other fields
		// are not passed to the model.
		mockDataModel.updateTenant(uuid, updatedTenant.getName(), updatedTenant.getDescription(), updatedTenant.isEnabled());

		logger.exiting(CLASS_NAME, "updateTenant", tenant);
	}

	@Override
	public void deleteTenant(String uuid)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "deleteTenant", uuid);

		// A null id is reported as an illegal argument before any lookup; an empty string is not
		// caught by this check.
		if (uuid == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"deleteTenant",
					MESSAGES.getString("log.severe.tenant.uuid.is.null"));
		}

		Tenant tenant = mockDataModel.getTenant(uuid);
		// Deleting an unknown tenant is a silent no-op rather than an error.
		if (tenant != null) {
			mockDataModel.deleteTenant(uuid);
		}
		logger.exiting(CLASS_NAME, "deleteTenant", uuid);

	}

	@Override
	public String getDefaultTenantName() {
		logger.entering(CLASS_NAME, "getDefaultTenantName");
		// Always the constant "admin"; no configuration or model data is consulted.
		String defaultTenantName = DEFAULT_TENANT_NAME;

		logger.exiting(CLASS_NAME, "getDefaultTenantName", defaultTenantName);
		return defaultTenantName;
	}

	@Override
	public boolean isSimpleTokenAuthEnabled() {
		// Always false for this client.
		return false;
	}

	@Override
	public TenantUsage getTenantUsage(String tenantId)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getTenantUsage");

		// Usage is built by scanning every server in the model and keeping those whose tenant id
		// equals tenantId. For example, servers A and C in tenant t1 and B in t2 give a map with
		// keys A and C for "t1". The map is keyed by server id, so each server appears once.
		TenantUsage fakeUsage = new TenantUsage();
		Map<String, ServerUsage> serverUsageMap = new HashMap<String, ServerUsage>();
		for (Server server : mockDataModel.getServers()){
			if (server.getTenantId().equals(tenantId))
			{
				ServerUsage su = getServerUsage(server.getId());
				serverUsageMap.put(su.getServerId(), su);
			}
		}
		fakeUsage.setServerUsages(serverUsageMap);
		// The start time is the moment of the call, not a value stored in the model.
		fakeUsage.setStartTime(new Date());

		logger.exiting(CLASS_NAME, "getTenantUsage", fakeUsage);
		return fakeUsage;
	}

	/**
	 * Builds fixed usage figures for one server from its flavor. An unknown id yields a
	 * ServerUsage with no fields set, since the setters run only when the server is found.
	 */
	private ServerUsage getServerUsage(String serverUuid) {

		ServerUsage fakeServerUsage = new ServerUsage();
		//return fake data unless server not found
		Server server = mockDataModel.getServer(serverUuid);
		if (server != null)
		{
			// Disk, memory, CPU count and flavor name are copied from the server's flavor, so
			// usage tracks the flavor the server was created with.
			Flavor flavor = mockDataModel.getFlavorById(server.getFlavorId());
			fakeServerUsage.setDiskSizeGB(flavor.getDiskSizeGB());
			fakeServerUsage.setFlavorName(flavor.getName());
			// Hours 0.1 and uptime 1000 are fixed values; they are the same for every server.
			fakeServerUsage.setHours(0.1);
			fakeServerUsage.setMemory(flavor.getMemorySizeMB());
			fakeServerUsage.setNumCPUs(flavor.getNumCPUs());
			fakeServerUsage.setServerId(server.getId());
			fakeServerUsage.setServerName(server.getName());
			fakeServerUsage.setStartedAt(new Date());
			fakeServerUsage.setState(server.getStatus().toString());
			fakeServerUsage.setTenantId(server.getTenantId());
			fakeServerUsage.setUptime(1000L);
		}
		return fakeServerUsage;
	}

	//Role methods

	@Override
	public Role getRole(String roleId)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getRole");		

		// Returns the model's result as is; no response is attached and an unknown id is not
		// reported.
		Role role = mockDataModel.getRole(roleId);
		logger.exiting(CLASS_NAME, "getRole", role);
		return role;
	}

	@Override
	public Roles getRoles()
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getRoles");

		// Wraps the model's role list in a Roles result with the success response, in the same way
		// as the tenant and user list methods.
		Roles roles = new Roles();
		List<Role> roleList = mockDataModel.getRoles();
		roles.setRoles(roleList);

		roles.setResponse(SUCCESS_RESPONSE);
		logger.exiting(CLASS_NAME, "getRoles", roles.getRoles().size());

		return roles;
	}

	@Override
	public Role createRole(String roleName)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "createRole");

		// The role the model creates is returned with the success response attached.
		Role role = mockDataModel.createRole(roleName);

		role.setResponse(SUCCESS_RESPONSE);
		logger.exiting(CLASS_NAME, "createRole", role);

		return role;
	}

	@Override
	public void deleteRole(String roleId)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "deleteRole", roleId);

		// Null or empty ids are reported as illegal arguments; a well-formed but unknown id is
		// then a silent no-op.
		if (roleId == null || roleId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"deleteRole",
					MESSAGES.getString("log.severe.role.roleId.invalid"));
		}

		Role role = mockDataModel.getRole(roleId);
		if (role != null) {
			mockDataModel.deleteRole(roleId);
		}
		logger.exiting(CLASS_NAME, "deleteRole", roleId);
	}

	//User methods

	@Override
	public Users getUsers()
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getUsers");

		// Also used by createUser to check for duplicate names before a user is added.
		Users users = new Users();
		List<User> userList = mockDataModel.getUsers();
		users.setUsers(userList);

		users.setResponse(SUCCESS_RESPONSE);
		logger.exiting(CLASS_NAME, "getUsers", users.getUsers().size());

		return users;
	}


	@Override
	public User getUser(String uuid)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getUser");

		User user = mockDataModel.getUser(uuid);
		logger.exiting(CLASS_NAME, "getUser", user);
		return user;
	}



	@Override
	public User createUser(User user)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "createUser");

		//check user name already exists
		Users users = getUsers();
		// Names are compared with String.equals, so the check is exact and case-sensitive: an
		// existing "bob" blocks "bob" but not "Bob". A match is reported with the 500 error
		// response, not a conflict status.
		for (User existingUser : users.getUsers()){	
			if (user.getName().equals(existingUser.getName())){
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
						"createUser",
						ERROR_RESPONSE);
			}
		}

		// A null enabled flag defaults to true, so users are enabled unless the caller explicitly
		// passes false.
		user = mockDataModel.createUser(user.getName(),
				user.getPassword(),
				user.getEmail(),
				user.getDefaultTenant(),
				user.isEnabled() == null ? true : user.isEnabled());

		user.setResponse(SUCCESS_RESPONSE);
		logger.exiting(CLASS_NAME, "createUser", user);

		return user;
	}

	@Override
	public void updateUser(String uuid, User updatedUser)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "updateUser");

		User user = mockDataModel.getUser(uuid);
		// An unknown id is reported with the 404 response before the model is asked to update.
		if (user == null){
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
					"updateUser",
					NOT_FOUND_RESPONSE);
		}
		// The whole updatedUser object is passed to the model, unlike updateTenant which passes
		// selected fields.
		mockDataModel.updateUser(uuid, updatedUser);

		logger.exiting(CLASS_NAME, "updateUser", user);
	}

	@Override
	public void deleteUser(String uuid)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "deleteUser");

		// An unknown id is a silent no-op; the exit trace then logs null.
		User user = mockDataModel.getUser(uuid);
		if (user != null) {
			mockDataModel.deleteUser(uuid);
		}
		logger.exiting(CLASS_NAME, "deleteUser", user);
	}

	@Override
	public Users getTenantUsers(String tenantUuid)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getTenantUsers", tenantUuid);

		// Each user-role record in the tenant contributes one entry, so a user holding two roles
		// in the tenant is listed twice, and no response is set on the result.
		Users users = new Users();
		ArrayList<User> tempUsers = new ArrayList<User>();
		UserRoles userRoles = mockDataModel.getUserRolesByTenant(tenantUuid);
		for (UserRole userRole : userRoles.getUserRoles()){
			// Whatever the model returns for the record's user id is added, including null if that
			// user no longer exists.
			tempUsers.add(mockDataModel.getUser(userRole.getUserId()));
		}
		users.setUsers(tempUsers);

		logger.exiting(CLASS_NAME, "getTenantUsers", users);
		return users;
	}

	@Override
	public UserRoles getUserRoles(String userUuid)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getUserRoles", userUuid);

		UserRoles userRoles = mockDataModel.getUserRolesByUser(userUuid);

		logger.exiting(CLASS_NAME, "getUserRoles", userRoles);
		return userRoles;
	}

	@Override
	public Role setUserRole(String userUuid, String tenantUuid, String roleUuid)
			throws OpenStackClientException, ConnectionFailureException {
		String[] args = {userUuid, tenantUuid, roleUuid};
		logger.entering(CLASS_NAME, "setUserRole", args);

		// Builds a composite id from the three ids, e.g. role "r1", user "u1", tenant "t1" give
		// "roleId=r1&userId=u1&tenantId=t1".
		StringBuilder sb = new StringBuilder();
		sb.append("roleId=").append(roleUuid).append("&").append("userId=").append(userUuid).append("&").append("tenantId=").append(tenantUuid);
		UserRole userRole = new UserRole();
		userRole.setId(sb.toString());
		userRole.setUserId(userUuid);
		userRole.setTenantId(tenantUuid);
		userRole.setRoleId(roleUuid);

		// The Role handed back is whatever the model's setUserRoles returns for the stored record.
		Role role = mockDataModel.setUserRoles(userRole);

		logger.exiting(CLASS_NAME, "setUserRole", role);
		return role;
	}

	@Override
	public void removeUserRole(String userUuid, String userRoleId)
			throws OpenStackClientException, ConnectionFailureException {
		String[] args = {userUuid, userRoleId};
		logger.entering(CLASS_NAME, "removeUserRole", args);

		// Only the user-role id selects the record to remove; userUuid is used for tracing alone.
		mockDataModel.removeUserRole(userRoleId);

		logger.exiting(CLASS_NAME, "removeUserRole");
	}

	@Override
	public boolean addUserToTenant(String userId, String roleId,
			String tenantId)
					throws OpenStackClientException, ConnectionFailureException {
		String[] args = {userId, roleId, tenantId};

		logger.entering(CLASS_NAME, "removeUserRole", args);

		// All three ids must be non-null and non-empty; each failure is reported through
		// processIllegalArgumentException with its own message.
		if (userId == null || userId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"removeUserRole",
					MESSAGES.getString("log.error.user.uuid.invalid"));
		}
		if (roleId == null || roleId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"removeUserRole",
					MESSAGES.getString("log.severe.role.roleId.invalid"));
		}
		if (tenantId == null || tenantId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"removeUserRole",
					MESSAGES.getString("log.severe.tenant.uuid.is.null"));
		}

		boolean userAddedToTenant = false;
		//Create user role record if one doesn't already exist
		UserRole newUserRole = mockDataModel.createUserRole(userId, roleId, tenantId);
		UserRoles tenantUserRoles = mockDataModel.getUserRolesByTenant(tenantId);
		List<UserRole> userRoleList = tenantUserRoles.getUserRoles();
		// A null list counts as having no assignments. The record is stored only when the list
		// does not contain it, and contains relies on how UserRole defines equals.
		if (userRoleList ==  null  || !userRoleList.contains(newUserRole)){
			mockDataModel.setUserRoles(newUserRole);
		}
		// True is returned whether or not a record was stored, unlike addUserToDomain, which
		// returns true only when it stores one.
		userAddedToTenant = true;

		logger.exiting(CLASS_NAME, "removeUserRole", userAddedToTenant);
		return userAddedToTenant;
	}
	@Override
	public Roles getRolesInTenant(String userId, String tenantId)
			throws OpenStackClientException, ConnectionFailureException {
		String[] args = {userId, tenantId};
		logger.entering(CLASS_NAME, "getRolesInTenant", args);

		// Both ids must be non-null and non-empty; a role id is not needed because every role of
		// the user in the tenant is returned.
		if (userId == null || userId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"getRolesInTenant",
					MESSAGES.getString("log.error.user.uuid.invalid"));
		}
		if (tenantId == null || tenantId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"getRolesInTenant",
					MESSAGES.getString("log.severe.tenant.uuid.is.null"));
		}

		List<Role> roleList = new ArrayList<Role>();
		//Retrieve user roles by tenant
		UserRoles tenantUserRoles = mockDataModel.getUserRolesByTenant(tenantId);
		// A missing or empty record list yields an empty Roles result rather than null.
		if (tenantUserRoles != null && tenantUserRoles.getUserRoles() != null && !tenantUserRoles.getUserRoles().isEmpty()){
			for (UserRole userRole : tenantUserRoles.getUserRoles()){
				// Records of other users are skipped, and a role id that the model no longer knows
				// is dropped. For example, user u1 with records for r1 and a deleted r9 gets only
				// r1.
				if (userRole != null && userId.equals(userRole.getUserId())){
					Role role = mockDataModel.getRole(userRole.getRoleId());
					if (role != null){
						roleList.add(role);
					}
				}
			}
		}
		//Create the role list
		Roles roles = new Roles();
		// No response is attached to this result, unlike getRoles.
		roles.setRoles(roleList);

		logger.exiting(CLASS_NAME, "getRolesInTenant", roles);

		return roles;
	}

	@Override
	public boolean removeUserFromTenant(String userId, String tenantId, String roleId)
			throws OpenStackClientException, ConnectionFailureException {
		String[] args = {userId, tenantId};
		logger.entering(CLASS_NAME, "removeUserFromTenant", args);

		// The user and tenant ids are validated; roleId is not, since null means every role of the
		// user in the tenant.
		if (userId == null || userId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"removeUserFromTenant",
					MESSAGES.getString("log.error.user.uuid.invalid"));
		}
		if (tenantId == null || tenantId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"removeUserFromTenant",
					MESSAGES.getString("log.severe.tenant.uuid.is.null"));
		}

		//get the list of user roles to remove
		List<UserRole> userRolesToRemove = new ArrayList<UserRole>();
		// Matching records are collected first and removed in a second loop, so the model is not
		// changed while its list is being iterated.
		UserRoles tenantUserRoles = mockDataModel.getUserRolesByTenant(tenantId);
		if (tenantUserRoles != null && tenantUserRoles.getUserRoles() != null && !tenantUserRoles.getUserRoles().isEmpty()){
			for (UserRole userRole : tenantUserRoles.getUserRoles()){
				// With roleId null every record of the user in the tenant matches; with "r2" only
				// the record for role r2 does.
				if (userRole != null && userId.equals(userRole.getUserId())
						&& (roleId == null || roleId.equals(userRole.getRoleId()))){
					userRolesToRemove.add(userRole);
				}
			}
		}
		//remove the roles
		for (UserRole role : userRolesToRemove){
			if (role != null){
				mockDataModel.removeUserRole(role.getId());
			}
		}

		logger.exiting(CLASS_NAME, "removeUserFromTenant");
		// True is returned even when no record matched.
		return true;
	}

	//Domain Support
	@Override
	public Domain createDomain(Domain domain) throws OpenStackClientException, ConnectionFailureException {
		// The model creates the domain with null as its first argument, and the returned domain
		// replaces the argument and carries the success response.
		domain  = mockDataModel.createDomain(null, domain.getName(), domain.getDescription(), domain.isEnabled());

		domain.setResponse(SUCCESS_RESPONSE);
		logger.exiting(CLASS_NAME, "createDomain", domain);

		return domain;
	}

	@Override
	public Domains getAllDomains() throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getAllDomains");

		// Wraps the model's domain list in a Domains result with the success response.
		Domains ds = new Domains();
		List<Domain> dList = mockDataModel.getDomains();
		ds.setDomains(dList);

		ds.setResponse(SUCCESS_RESPONSE);
		logger.exiting(CLASS_NAME, "getAllDomains", ds.getDomains().size());

		return ds;
	}

	@Override
    public Domain getDomain(String uuid) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getDomain");

		// Returns the model's result as is, which may be null for an unknown id.
		Domain domain = mockDataModel.getDomain(uuid);
		logger.exiting(CLASS_NAME, "getDomain", domain);
		return domain;
	}

	@Override
	public void updateDomain(String uuid, Domain updatedDomain) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "updateDomain");

		Domain domain = mockDataModel.getDomain(uuid);
		// An unknown id is reported with the 404 response before the update.
		if (domain == null){
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
					"updateDomain",
					NOT_FOUND_RESPONSE);
		}

		// Only name, description and enabled flag are taken from updatedDomain.
		mockDataModel.updateDomain(uuid, updatedDomain.getName(), updatedDomain.getDescription(), updatedDomain.isEnabled());


		logger.exiting(CLASS_NAME, "updateDomain", domain);		
	}

	@Override
	public void deleteDomain(String uuid) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "deleteDomain", uuid);

		// The id is checked by Assertions.assertNotNull before lookup; a well-formed unknown id is
		// then a silent no-op.
		Assertions.assertNotNull(String.class, "domainUUID", uuid);

		Domain domain = mockDataModel.getDomain(uuid);
		if (domain != null){
			mockDataModel.deleteDomain(uuid);
		}
		logger.exiting(CLASS_NAME, "deleteDomain", uuid);		
	}
	
	@Override
	public Domain getDomainByName(String name) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getDomainByName");

		// Same lookup createTenant uses to find the configured default domain.
		Domain domain = mockDataModel.getDomainByName(name);



		logger.exiting(CLASS_NAME, "getDomainByName", domain);		
		return domain;
	}

	@Override
	public Tenant getTenant(String tenantName, String domainId)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getTenant");

		// Linear scan returning the first tenant whose domain id and name both match. A null
		// domainId or tenantName never matches, so null is returned, e.g. name "dev" in domain
		// "d1" finds only a tenant named "dev" whose domain id is "d1".
		List<Tenant> tenantList = mockDataModel.getTenants();
		for (Tenant t : tenantList){
			if (t.getDomainId() != null && t.getDomainId().equals(domainId)){
				if (t.getName() != null && tenantName != null && t.getName().equals(tenantName)){	
					logger.exiting(CLASS_NAME, "getTenant", t);
					return t;
				}
			}
		}

		return null;		

	}

	@Override
	public boolean addUserToDomain(String userId, String roleId, String domainId)
			throws OpenStackClientException, ConnectionFailureException{
		String[] args = {userId, roleId, domainId};
		logger.entering(CLASS_NAME, "addUserToDomain", args);

		// All three ids must be non-null and non-empty, each with its own message.
		if (userId == null || userId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"addUserToDomain",
					MESSAGES.getString("log.error.user.uuid.invalid"));
		}
		if (roleId == null || roleId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"addUserToDomain",
					MESSAGES.getString("log.severe.role.roleId.invalid"));
		}
		if (domainId == null || domainId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"addUserToDomain",
					MESSAGES.getString("log.severe.domain.uuid.is.null"));
		}


		boolean userAddedToDomain = false;
		//Create user role record if one doesn't already exist
		UserRole newUserRole = mockDataModel.createUserRole(userId, roleId, domainId);
		
		// Existing assignments are read per domain, so the same user and role may be recorded
		// separately for a tenant and a domain.
		UserRoles domainUserRoles = mockDataModel.getUserRolesByDomain(domainId);
		List<UserRole> userRoleList = domainUserRoles.getUserRoles();
		// The record is stored only when the domain's list does not already contain it by equals,
		// and only then is true returned. A repeat call that finds the record returns false.
		if (userRoleList ==  null  || !userRoleList.contains(newUserRole)){
			mockDataModel.setUserRoles(newUserRole);
			userAddedToDomain = true;
		}


		logger.exiting(CLASS_NAME, "addUserToDomain", userAddedToDomain);
		return userAddedToDomain;
	}

	@Override
	public Roles getRolesInDomain(String userId, String domainId)
			throws OpenStackClientException, ConnectionFailureException {
		String[] args = {userId, domainId};
		logger.entering(CLASS_NAME, "getRolesIngetRolesInDomainTenant", args);

		// Both ids must be non-null and non-empty.
		if (userId == null || userId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"getRolesIngetRolesInDomainTenant",
					MESSAGES.getString("log.error.user.uuid.invalid"));
		}
		if (domainId == null || domainId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"getRolesIngetRolesInDomainTenant",
					MESSAGES.getString("log.severe.domain.uuid.is.null"));
		}

		List<Role> roleList = new ArrayList<Role>();
		//Retrieve user roles by domain
		UserRoles domainUserRoles = mockDataModel.getUserRolesByDomain(domainId);
		// Mirrors getRolesInTenant, reading the domain's records: other users' records and unknown
		// role ids are skipped, and an empty Roles is returned when nothing matches.
		if (domainUserRoles != null && domainUserRoles.getUserRoles() != null && !domainUserRoles.getUserRoles().isEmpty()){
			for (UserRole userRole : domainUserRoles.getUserRoles()){
				if (userRole != null && userId.equals(userRole.getUserId())){
					Role role = mockDataModel.getRole(userRole.getRoleId());
					if (role != null){
						roleList.add(role);
					}
				}
			}
		}
		//Create the role list
		Roles roles = new Roles();
		roles.setRoles(roleList);

		logger.exiting(CLASS_NAME, "getRolesIngetRolesInDomainTenant", roles);

		return roles;
	
	}

	@Override
	public boolean removeUserFromDomain(String userId, String domainId, String roleId /* Can be "null" */)
			throws OpenStackClientException, ConnectionFailureException {
		String[] args = {userId, domainId};
		logger.entering(CLASS_NAME, "removeUserFromDomain", args);

		// User and domain ids are validated; a null roleId removes every role the user holds in
		// the domain.
		if (userId == null || userId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"removeUserFromDomain",
					MESSAGES.getString("log.error.user.uuid.invalid"));
		}
		if (domainId == null || domainId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"removeUserFromDomain",
					MESSAGES.getString("log.severe.domain.uuid.is.null"));
		}

		//get the list of user roles to remove
		List<UserRole> userRolesToRemove = new ArrayList<UserRole>();
		// Collected first, then removed in a second loop, so the model's list is not changed
		// during iteration.
		UserRoles domainUserRoles = mockDataModel.getUserRolesByDomain(domainId);
		if (domainUserRoles != null && domainUserRoles.getUserRoles() != null && !domainUserRoles.getUserRoles().isEmpty()){
			for (UserRole userRole : domainUserRoles.getUserRoles()){
				if (userRole != null && userId.equals(userRole.getUserId())
						&& (roleId == null || roleId.equals(userRole.getRoleId()))){
					userRolesToRemove.add(userRole);
				}
			}
		}
		//remove the roles
		for (UserRole role : userRolesToRemove){
			if (role != null){
				mockDataModel.removeUserRole(role.getId());
			}
		}    

		logger.exiting(CLASS_NAME, "removeUserFromDomain");
		// True is returned even when nothing was removed.
		return true;
	
	}

	@Override
	public Tenants getProjectsByDomainId(String domainId) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getProjectsByDomainId", domainId);

		// Returns the model's Tenants result for the domain id without any filtering here.
		Tenants tenants = mockDataModel.getProjectsByDomainId(domainId);
		
		logger.exiting(CLASS_NAME, "getProjectsByDomainId", tenants);
		return tenants;
		
	}
	
    @Override
    public String getEndpoints(String cloudId) throws OpenStackClientException, ConnectionFailureException{
        // Returns the model's endpoint string unchanged.
        return mockDataModel.sendMockGetEndpoints(cloudId);
    }

    @Override
    public String getServices(String cloudId) throws OpenStackClientException, ConnectionFailureException {
        // Returns the string form of the model's Response, so the format is whatever
        // Response.toString produces.
        Response rsp = mockDataModel.sendMockGetServices(cloudId);
        return rsp.toString();
    }

    @Override
	public List<String> getRegionList() throws OpenStackClientException, ConnectionFailureException{
		// Returns the model's region list directly.
		return mockDataModel.getRegions();
	}

    @Override
	public String updateLicenseKey(InputStream is) throws OpenStackClientException,
			ConnectionFailureException {
		// The stream is neither read nor closed here, so the caller keeps ownership of it; the
		// result is always null.
		return null;
	}

    @Override
	public AccessManager getAccessManager() {
		// Always null; callers must handle a missing access manager.
		return null;
	}

	@Override
	public Tenant getDefaultTenant() {
		// Always null, unlike getDefaultTenantName, which returns a fixed name.
		return null;
	}

	@Override
	public OpenStackServices getOpenStackServices() {
		// Always null for this client.
		return null;
	}

	@Override
	public User login(String userName, String password, String domain, String tenant)
			throws OpenStackClientException, ConnectionFailureException {
		// Always null for any credentials, so no login succeeds through this client.
		return null;
	}

}
