/*
 * Maps the cloud access interface's project, user, role and domain operations onto a Keystone
 * client taken from the gateway cloud, converting between core resources and Keystone resources
 * with the io converters. Reads hide disabled tenants, and most listings also hide names
 * configured as service projects or service users. Some reads also fetch each project's members,
 * which costs one extra client call per project. A user's admin status is read from the user's
 * role in a "Public" project (per domain, or the default one) and is applied by granting or
 * revoking the admin role across every project in scope. Two mutable caches are shared by all
 * calls: a role-name map refreshed on misses, and the default Public project id. Client and
 * connection failures are rethrown as the unchecked CloudException and
 * CouldNotConnectToCloudException.
 */
package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.cloud.openstack.io.internal.DomainToKeystoneDomainConverter;
import com.ibm.cfs.cloud.openstack.io.internal.KeystoneDomainToDomainConverter;
import com.ibm.cfs.cloud.openstack.io.internal.KeystoneUserToUserConverter;
import com.ibm.cfs.cloud.openstack.io.internal.ProjectToTenantConverter;
import com.ibm.cfs.cloud.openstack.io.internal.TenantToProjectConverter;
import com.ibm.cfs.cloud.openstack.io.internal.UserToKeystoneUserConverter;
import com.ibm.cfs.cloud.openstack.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Domains;
import com.ibm.cfs.openstack.client.resources.Role;
import com.ibm.cfs.openstack.client.resources.Roles;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.resources.Tenants;
import com.ibm.cfs.openstack.client.resources.User;
import com.ibm.cfs.openstack.client.resources.Users;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cloud access service backed by OpenStack Keystone. Projects are mapped to Keystone tenants,
 * which may belong to a domain.
 */

@SuppressWarnings("unchecked")
public class OpenStackAccessService implements CloudAccessService {

	/**
	 * Class name passed as the source class to every entering, exiting and throwing log call in
	 * this class.
	 */
	private static final String CLASS_NAME = OpenStackCloud.class.getName();
	/**
	 * Exact, case-sensitive tenant name looked up as the Public project; a user's role there sets
	 * the admin flag, and new users join this project.
	 */
	private static final String PUBLIC_PROJECT_NAME = "Public";

	/**
	 * Holds the cloud id of the last Public project looked up, from whichever domain.
	 * createProject, getUsers, createUser and updateUser overwrite it.
	 */
	private String publicProjectCloudId = null;

	/**
	 * Cloud id of the default Public project, cached by getPublicProjectCloudId.
	 */
	private String defaultPublicProjectCloudId = null;

	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final Logger LOG = Log.getInstance();

	/**
	 * Gateway that supplies the Keystone client, the tenant and user lists, cloud info and the
	 * handler for illegal null arguments.
	 */
	private IaaSGatewayCloud cloud;
	/**
	 * Keystone roles keyed by lower-case name, filled lazily by getKeystoneRole and
	 * refreshRoleCache and never cleared; as a ConcurrentHashMap it tolerates concurrent puts from
	 * parallel calls.
	 */
	private Map<String, Role> roleCache;

	/**
	 * Starts with an empty role cache; no client call is made until the first operation.
	 */
	public OpenStackAccessService(IaaSGatewayCloud cloud) {
		this.cloud = cloud;
		roleCache = new ConcurrentHashMap<String, Role>();

	}


	/**
	 * Lists the gateway's enabled tenants as projects with their members loaded, skipping null
	 * tenants and configured service-project names. Returns an empty list when the tenant list is
	 * null. For N kept tenants it makes N extra member requests.
	 */
	@Override
	public List<Project> getProjects() {
		LOG.entering(CLASS_NAME, "getProjects");
		Tenants tenantList = cloud.getOpenStackTenants();
		List<Tenant> tenants = tenantList.getTenants();
		List<Project> projects = new ArrayList<Project>();
		if (tenants == null)
			return projects;
		// Service projects are excluded by exact name only.
		Set<String> excludeSet = PropertiesFileManager.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects");
		Converter<Tenant, Project> converter = new TenantToProjectConverter();
		for (Tenant tenant : tenants) {
			if (tenant == null || excludeSet.contains(tenant.getName()))
				continue;
			// Disabled tenants are treated as absent, as getProject(String) also does.
			if (!tenant.isEnabled())
				continue;
			Project project = converter.convert(tenant);
			// Loads members with one getTenantUsers call; a failure there aborts the whole listing
			// with a CloudException.
			addProjectMembers(project);
			projects.add(project);
		}
		LOG.exiting(CLASS_NAME, "getProjects", projects);
		return projects;
	}

	/**
	 * Lists a domain's enabled tenants as projects, without members and without dropping
	 * service-project names; makeAdmin and unmakeAdmin filter those names themselves. Returns an
	 * empty list when the domain has no tenants.
	 */
	public List<Project> getProjectsByDomainId(String domainId) {
		LOG.entering(CLASS_NAME, "getProjectsByDomainId");
		List<Project> projects = new ArrayList<Project>();
		Tenants tenants = null;
		try {
			tenants = cloud.getClient().getProjectsByDomainId(domainId);
			List<Tenant> tenantList = tenants.getTenants();
			if(tenantList == null || tenantList.size() == 0)
				return projects;
			Converter<Tenant, Project> converter = new TenantToProjectConverter();
			for (Tenant tenant : tenantList ) {
				if (! tenant.isEnabled())
					continue;
				Project project = converter.convert(tenant);
				projects.add(project);
			}
		} catch (OpenStackClientException e) {
			// A client error becomes a CloudException carrying the client's localized detail, the
			// id and the OpenStack brand name, logged at SEVERE and then rethrown; most methods
			// below follow the same pattern.
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.getting.tenant",
					new Object[]{e.getDetailedMessage(Locale.getDefault()), domainId, BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			// A connection failure is wrapped in CouldNotConnectToCloudException and logged only
			// as a throwing event, not at SEVERE.
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "getProjectsByDomainId", ce);
			throw ce;
		}
		LOG.exiting(CLASS_NAME, "getProjectsByDomainId", projects);
		return projects;
	}

	/**
	 * Looks up a tenant by name inside a domain and converts it without members or an enabled
	 * check. Unlike the other lookups it lets client and connection exceptions escape unwrapped,
	 * so getDomainPublicProjectCloudId and its callers receive them directly.
	 */
	public Project getProject(String projectName, String domainID ) throws OpenStackClientException, ConnectionFailureException {

		LOG.entering(CLASS_NAME, "getProject");
		Tenant tenant = cloud.getClient().getTenant(projectName, domainID);
		Converter<Tenant, Project> converter = new TenantToProjectConverter();
		Project project = converter.convert(tenant);
		LOG.exiting(CLASS_NAME, "getProject", project);
		return project;
	}

	/**
	 * Returns the enabled tenant with this id as a project with members, or null when the tenant
	 * is absent or disabled.
	 */
	@Override
	public Project getProject(String id) {
		LOG.entering(CLASS_NAME, "getProject", id);
		if (id == null) {
			cloud.processIllegalArgumentException("getProject", "log.severe.project.id.is.null", Locale.getDefault());
		}
		Tenant tenant = null;
		try {
			tenant = cloud.getClient().getTenant(id);
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.getting.tenant",
					new Object[]{e.getDetailedMessage(Locale.getDefault()), id, BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "getProject", ce);
			throw ce;
		}
		// Callers cannot tell a disabled tenant from a missing one.
		if (tenant != null && !tenant.isEnabled())
			tenant = null;// pretend that the tenant does not exist.
		Project project = null;
		if (tenant != null) {
			TenantToProjectConverter converter = new TenantToProjectConverter();
			project = converter.convert(tenant);
			addProjectMembers(project);
		}

		LOG.exiting(CLASS_NAME, "getProject", project);
		return project;
	}

	/**
	 * Adds each non-null Keystone user of the project's tenant to the project as a converted
	 * member. Does nothing for a null project or an empty user list. Failures are wrapped and
	 * thrown, so they abort the caller's whole operation.
	 */
	private void addProjectMembers(Project project) {
		if (project == null)
			return;

		Users users = null;
		try {
			users = cloud.getClient().getTenantUsers(project.getCloudId());
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.getting.tenant.users",
					new Object[]{e.getDetailedMessage(Locale.getDefault()), project.getCloudId(), BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "addProjectMembers", ce);
			throw ce;
		}
		if (users == null || users.getUsers() == null || users.getUsers().isEmpty())
			return;
		KeystoneUserToUserConverter userConverter = new KeystoneUserToUserConverter();
		for (User user : users.getUsers()) {
			if (user == null)
				continue;
			project.addMember(userConverter.convert(user));
		}
	}

	/**
	 * Scans every enabled, non-service tenant and keeps those whose user list contains the given
	 * id by exact equality. With 10 tenants passing the filter it makes 10 getTenantUsers calls,
	 * plus one more for each matching tenant when addProjectMembers reloads its members.
	 */
	@Override
	public List<Project> getProjectsForUser(String id) {// return all tenants that ID is a member of.

		LOG.entering(CLASS_NAME, "getProjectsForUser", id);
		if (id == null) {
			cloud.processIllegalArgumentException("getProjectsForUser", "log.severe.user.id.is.null", Locale.getDefault());
		}
		List<Project> projects = new ArrayList<Project>();
		Set<String> excludeSet = PropertiesFileManager.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects");
		try {
			Tenants tenants = cloud.getClient().getAllTenants();
			if (tenants != null && tenants.getTenants() != null && !tenants.getTenants().isEmpty()) {
				for (Tenant tenant : tenants.getTenants()) {
					if (tenant == null || !tenant.isEnabled() || excludeSet.contains(tenant.getName()))
						continue;
					Users users = cloud.getClient().getTenantUsers(tenant.getId());
					if (users != null && users.getUsers() != null && !users.getUsers().isEmpty()) {
						TenantToProjectConverter converter = new TenantToProjectConverter();
						boolean isMember = false;
						for (User user : users.getUsers()) {
							// Null users are skipped, and the loop stops at the first matching id.
							if (user != null && id.equals(user.getId())) {
								isMember = true;
								break;
							}
						}
						if (isMember) {
							Project project = converter.convert(tenant);
							if (project != null) {
								// Members are fetched again here instead of reusing the list read
								// above.
								addProjectMembers(project);
								projects.add(project);
							}
						}
					}
				}
			}
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.getting.tenants.for.user", new Object[]{e.getDetailedMessage(Locale.getDefault()), id,
					BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "getProjectsForUser", ce);
			throw ce;
		}
		LOG.exiting(CLASS_NAME, "getProjectsForUser", projects);
		return projects;
	}

	/**
	 * Creates a tenant and returns its new id, or null when conversion or creation yields nothing.
	 * Afterwards every user holding the Keystone admin role in the relevant Public project is
	 * given ADMIN on the new tenant, so those admins also reach the new project.
	 */
	@Override
	public String createProject(Project project) { // creates a tenant, returns the cloud id of the new tenant
		LOG.entering(CLASS_NAME, "createProject", project);
		Assertions.assertNotNull(String.class, "project", project);
		Assertions.assertNotNull(String.class, "projectName", project.getName());

		// Configured service-project names are reserved; a request using one fails before any
		// client call.
		Set<String> serviceProjects = PropertiesFileManager.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects");

		if (serviceProjects.contains(project.getName())) { // Failure case, cannot have project with the same name
			CloudException ce = new CloudException(MESSAGES,
					"log.severe.project.name.is.reserved");
			LOG.throwing(CLASS_NAME, "createProject", ce);
			throw ce;
		}

		String tenantId = null;

		ProjectToTenantConverter converter = new ProjectToTenantConverter();
		Tenant tenant = converter.convert(project);
		if (tenant != null) {
			try {
				Tenant newTenant = cloud.getClient().createTenant(tenant);
				if(newTenant != null)
					tenantId = newTenant.getId();


				// Chooses the Public project of the project's domain, or the default one, and
				// stores it in the shared publicProjectCloudId field.
				if(project.getDomain() != null && project.getDomain().getCloudID() != null) {
					publicProjectCloudId = getDomainPublicProjectCloudId(project.getDomain().getCloudID());
				} else { // default behavior, relying on the default domain
					publicProjectCloudId = getPublicProjectCloudId();
				}
				// With no Public project there are no members, so no admin role is copied.
				Users members = publicProjectCloudId == null ? null : cloud.getClient().getTenantUsers(publicProjectCloudId);

				// Resolving the admin role may create that role in Keystone if it is missing.
				Role keystoneAdmin = getKeystoneRole(com.ibm.cfs.core.resources.Role.ADMIN);

				for(User user : (members == null || members.getUsers() == null) ? new ArrayList<User>() : members.getUsers()) {

					// Makes one role request per Public-project member; the contains test relies
					// on Role equality between the cached role and the returned ones.
					Roles roles = cloud.getClient().getRolesInTenant(user.getId(), publicProjectCloudId);

					if(roles.getRoles().contains(keystoneAdmin)) {
						// Grants through addUserToProject, whose failures arrive as CloudException
						// and pass through this method's catch blocks unchanged.
						addUserToProject(user.getId(), tenantId, com.ibm.cfs.core.resources.Role.ADMIN);

					}

				}


			} catch (OpenStackClientException e) {
				CloudException ce = new CloudException(e, MESSAGES, "exception.error.creating.tenant",
						new Object[]{e.getDetailedMessage(Locale.getDefault()), project.getName(), BrandingInfo.getInstance().getOpenStackName()});
				LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
				throw ce;
			} catch (ConnectionFailureException e) {
				CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
				LOG.throwing(CLASS_NAME, "createProject", ce);
				throw ce;
			}
		}
		LOG.exiting(CLASS_NAME, "createProject", tenantId);
		return tenantId;
	}

	/**
	 * Sends the converted project to the tenant with the project's cloud id; nothing is sent when
	 * conversion returns null.
	 */
	@Override
	public void updateProject(Project project) { // project has been initialized
		LOG.entering(CLASS_NAME, "updateProject", project);
		if (project == null) {
			cloud.processIllegalArgumentException("updateProject", "log.severe.project.is.null", Locale.getDefault());
		}
		if (project.getCloudId() == null) {
			cloud.processIllegalArgumentException("updateProject", "log.severe.project.id.is.null", Locale.getDefault());
		}
		ProjectToTenantConverter converter = new ProjectToTenantConverter();
		Tenant updatedTenant = converter.convert(project);
		if (updatedTenant != null) {
			try {
				cloud.getClient().updateTenant(project.getCloudId(), updatedTenant);
			} catch (OpenStackClientException e) {
				CloudException ce = new CloudException(e, MESSAGES, "exception.error.updating.tenant",
						new Object[]{e.getDetailedMessage(Locale.getDefault()), project.getCloudId(), BrandingInfo.getInstance().getOpenStackName()});
				LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
				throw ce;
			} catch (ConnectionFailureException e) {
				CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
				LOG.throwing(CLASS_NAME, "updateProject", ce);
				throw ce;
			}
		}
		LOG.exiting(CLASS_NAME, "updateProject");
	}

	/**
	 * Deletes the tenant by id, wrapping client and connection failures.
	 */
	@Override
	public void deleteProject(String id) {
		LOG.entering(CLASS_NAME, "deleteProject", id);
		if (id == null) {
			cloud.processIllegalArgumentException("deleteProject", "log.severe.project.id.is.null", Locale.getDefault());
		}
		try {
			cloud.getClient().deleteTenant(id);
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.deleting.tenant",
					new Object[]{e.getDetailedMessage(Locale.getDefault()), id, BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "deleteProject", ce);
			throw ce;
		}
		LOG.exiting(CLASS_NAME, "deleteProject");
	}

	/**
	 * Gives a user a role on a tenant, first resolving the core role to a Keystone role and
	 * creating that role if Keystone lacks it. Returns the client's boolean result. A role that
	 * cannot be resolved or created throws a CloudException.
	 */
	@Override
	public boolean addUserToProject(String userId, String projectId, com.ibm.cfs.core.resources.Role role) {
		LOG.entering(CLASS_NAME, "addUserToProject", userId);
		if (userId == null) {
			cloud.processIllegalArgumentException("addUserToProject", "log.severe.user.id.is.null", Locale.getDefault());
		}
		if (projectId == null) {
			cloud.processIllegalArgumentException("addUserToProject", "log.severe.project.id.is.null", Locale.getDefault());
		}
		if (role == null) {
			cloud.processIllegalArgumentException("addUserToProject", "log.severe.role.is.null", Locale.getDefault());
		}
		boolean userAddedToProject = false;
		try {
			Role keystoneRole = getKeystoneRole(role);
			// createRole can return null, which is reported as a role-creation error for this user
			// and project.
			if (keystoneRole == null) {
				CloudException ce = new CloudException(MESSAGES, "log.severe.error.creating.role", new Object[]{role.name(), userId, projectId, BrandingInfo.getInstance()
						.getOpenStackName()});
				LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
				throw ce;
			}
			userAddedToProject = cloud.getClient().addUserToTenant(userId, keystoneRole.getId(), projectId);
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.adding.tenant.user", new Object[]{e.getDetailedMessage(Locale.getDefault()), userId, projectId,
					BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "addUserToProject", ce);
			throw ce;
		}
		LOG.exiting(CLASS_NAME, "addUserToProject", userAddedToProject);
		return userAddedToProject;
	}


	/**
	 * Follows the same flow as addUserToProject, but grants the role on a domain instead of a
	 * tenant.
	 */
	public boolean addUserToDomain(String userId, String domainId, com.ibm.cfs.core.resources.Role role) {
		LOG.entering(CLASS_NAME, "addUserToDomain", userId);
		if (userId == null) {
			cloud.processIllegalArgumentException("addUserToDomain", "log.severe.user.id.is.null", Locale.getDefault());
		}
		if (domainId == null) {
			cloud.processIllegalArgumentException("addUserToDomain", "log.severe.domain.id.is.null", Locale.getDefault());
		}
		if (role == null) {
			cloud.processIllegalArgumentException("addUserToDomain", "log.severe.role.is.null", Locale.getDefault());
		}
		boolean userAddedToDomain = false;
		try {
			Role keystoneRole = getKeystoneRole(role);
			if (keystoneRole == null) {
				CloudException ce = new CloudException(MESSAGES, "log.severe.error.creating.role", new Object[]{role.name(), userId, domainId, BrandingInfo.getInstance()
						.getOpenStackName()});
				LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
				throw ce;
			}
			userAddedToDomain = cloud.getClient().addUserToDomain(userId, keystoneRole.getId(), domainId);
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.adding.domain.user", new Object[]{e.getDetailedMessage(Locale.getDefault()), userId, domainId,
					BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "addUserToDomain", ce);
			throw ce;
		}
		LOG.exiting(CLASS_NAME, "addUserToDomain", userAddedToDomain);
		return userAddedToDomain;
	}


	/**
	 * Resolves a core role to a Keystone role in up to three steps: a cache lookup by lower-case
	 * name, one full refresh on a miss, then creation under the lower-case name. For ADMIN the key
	 * is "admin": a cold cache triggers getRoles, and a role is created only if none named admin
	 * in any case exists.
	 */
	private Role getKeystoneRole(com.ibm.cfs.core.resources.Role sceRole) throws OpenStackClientException, ConnectionFailureException {
		Assertions.assertNotNull(com.ibm.cfs.core.resources.Role.class, "sceRole", sceRole);

		//Maps the role to a Keystone role, creating the Keystone role if it does not exist
		Role keystoneRole = roleCache.get(sceRole.name().toLowerCase()); //cache keys are lowercase role names

		if (keystoneRole == null) { //role not found, refresh the cache
			refreshRoleCache();
			keystoneRole = roleCache.get(sceRole.name().toLowerCase());
		}

		if (keystoneRole == null) { // we could not find the role, create it

			keystoneRole = cloud.getClient().createRole(sceRole.name().toLowerCase());

			if (keystoneRole != null) {

				// Caches the created role so a later lookup can skip the refresh.
				roleCache.put(keystoneRole.getName(), keystoneRole);
			}
		}


		return keystoneRole;
	}

	/**
	 * Adds or overwrites an entry for every named Keystone role; entries for roles no longer in
	 * Keystone stay in the map. Roles that differ only by case share one key, and the last one
	 * listed wins.
	 */
	private void refreshRoleCache() throws OpenStackClientException, ConnectionFailureException {
		Roles roles = cloud.getClient().getRoles();
		if (roles == null || roles.getRoles() == null)
			return;

		for (Role keystoneRole : roles.getRoles()) {
			if (keystoneRole == null || keystoneRole.getName() == null)
				continue;
			roleCache.put(keystoneRole.getName().toLowerCase(), keystoneRole);
		}
	}

	/**
	 * Removes a user from a tenant, passing a null role id to the client, and returns the client's
	 * boolean result.
	 */
	@Override
	public boolean removeUserFromProject(String userId, String projectId) {
		LOG.entering(CLASS_NAME, "removeUserFromProject", userId);
		if (userId == null) {
			cloud.processIllegalArgumentException("removeUserFromProject", "log.severe.user.id.is.null", Locale.getDefault());
		}
		if (projectId == null) {
			cloud.processIllegalArgumentException("removeUserFromProject", "log.severe.project.id.is.null", Locale.getDefault());
		}
		boolean userRemovedFromProject = false;
		try {
			userRemovedFromProject = cloud.getClient().removeUserFromTenant(userId, projectId, null);
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.removing.tenant.user", new Object[]{e.getDetailedMessage(Locale.getDefault()), userId, projectId,
					BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "removeUserFromProject", ce);
			throw ce;
		}
		LOG.exiting(CLASS_NAME, "removeUserFromProject", userRemovedFromProject);
		return userRemovedFromProject;
	}

	/**
	 * Removes a user's domain assignment by passing a null role id to the client, and returns the
	 * client's boolean result.
	 */
	public boolean removeUserFromDomain(String userId, String domainId) {
		LOG.entering(CLASS_NAME, "removeUserFromProject", userId);
		if (userId == null) {
			cloud.processIllegalArgumentException("removeUserFromProject", "log.severe.user.id.is.null", Locale.getDefault());
		}
		if (domainId == null) {
			cloud.processIllegalArgumentException("removeUserFromProject", "log.severe.domain.id.is.null", Locale.getDefault());
		}
		boolean userRemovedFromDomain = false;
		try {
			userRemovedFromDomain = cloud.getClient().removeUserFromDomain(userId, domainId, null);
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.removing.domain.user", new Object[]{e.getDetailedMessage(Locale.getDefault()), userId, domainId,
					BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "removeUserFromProject", ce);
			throw ce;
		}
		
		LOG.exiting(CLASS_NAME, "removeUserFromProject", userRemovedFromDomain);
		return userRemovedFromDomain;
	}


	/**
	 * Lists the gateway's Keystone users except configured service-user names and converts each
	 * one. It sets each user's admin flag from the user's role in the Public project of the user's
	 * domain, or in the default Public project for users with no domain id.
	 */
	@Override
	public List<com.ibm.cfs.core.resources.User> getUsers() {
		LOG.entering(CLASS_NAME, "getUsers");
		Users userList = cloud.getOpenStackUsers();
		List<User> keystoneUsers = userList.getUsers();
		List<com.ibm.cfs.core.resources.User> users = new ArrayList<com.ibm.cfs.core.resources.User>();
		if (keystoneUsers == null)
			return users;

		Set<String> excludeSet = PropertiesFileManager.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.users");
		Converter<User, com.ibm.cfs.core.resources.User> converter = new KeystoneUserToUserConverter();
		for (User keystoneUser : keystoneUsers) {
			if (keystoneUser == null || excludeSet.contains(keystoneUser.getName()))
				continue;
			com.ibm.cfs.core.resources.User user = converter.convert(keystoneUser);

			// Any exception while finding the Public project or the role is logged at FINE; the
			// user is still returned, with the admin flag as the converter left it.
			try {
				if( keystoneUser.getDomainId() != null && !keystoneUser.getDomainId().isEmpty())
					publicProjectCloudId = getDomainPublicProjectCloudId(keystoneUser.getDomainId());
				else
					publicProjectCloudId = getPublicProjectCloudId();
				// the admin flag is derived from the user's role in the "Public" project
				com.ibm.cfs.core.resources.Role roleInPublic	= getRoleFromProject(keystoneUser.getId(), publicProjectCloudId);
				// The flag is true only when getRoleFromProject returns ADMIN; a null result, as
				// for a user with no legal role there, sets it false.
				user.setAdmin(roleInPublic == com.ibm.cfs.core.resources.Role.ADMIN);
			} catch (Exception e) {
				LOG.fine("The " + PUBLIC_PROJECT_NAME + " project was not available, it won't be possible to determine whether user " + keystoneUser.getName()
						+ " is supposed to be an admin");
			}

			users.add(user);
		}
		LOG.exiting(CLASS_NAME, "getUsers", users);
		return users;
	}


	/**
	 * Converts the gateway's Keystone user and attaches cloud info, or returns null when the
	 * gateway finds no user. Membership and admin status are not filled in here.
	 */
	@Override
	public com.ibm.cfs.core.resources.User getUser(String cloudId) {
		LOG.entering(CLASS_NAME, "getUser", cloudId);
		if (cloudId == null) {
			cloud.processIllegalArgumentException("getUser", "log.severe.user.id.is.null", Locale.getDefault());
		}
		com.ibm.cfs.core.resources.User user = null;
		User keystoneUser = cloud.getOpenStackUser(cloudId);
		if (keystoneUser != null) {
			Converter<User, com.ibm.cfs.core.resources.User> converter = new KeystoneUserToUserConverter();
			user = converter.convert(keystoneUser);
			user.setCloudInfo(cloud.getCloudInfo());
		}

		LOG.exiting(CLASS_NAME, "getUser", user);
		return user;
	}

	/**
	 * Creates a Keystone user, makes it admin across projects when requested, then gives it the
	 * USER role in its domain's Public project or in the default one. Returns the new id. A
	 * reserved service-user name fails before any client call.
	 */
	@Override
	public String createUser(com.ibm.cfs.core.resources.User user) { // Returns the cloud Id of the newly created user
		LOG.entering(CLASS_NAME, "createUser", user);
		if (user == null) {
			cloud.processIllegalArgumentException("createUser", "log.severe.user.is.null", Locale.getDefault());
		}
		if (user.getUsername() == null) {
			cloud.processIllegalArgumentException("createUser", "log.severe.user.name.is.null", Locale.getDefault());
		}
		Set<String> serviceNames = PropertiesFileManager.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.users");

		if (serviceNames.contains(user.getUsername())) {
			CloudException ce = new CloudException(MESSAGES, "log.severe.user.name.is.reserved");
			LOG.throwing(CLASS_NAME, "createUser", ce);
			throw ce;
		}
		Converter<com.ibm.cfs.core.resources.User, User> converter = new UserToKeystoneUserConverter();
		User newUser = converter.convert(user);
		try {
			newUser = cloud.getClient().createUser(newUser);
			// makeAdmin runs before the Public-project grant, so an admin first gets ADMIN there,
			// if Public is in the scanned projects, and then USER as well.
			if (user.isAdmin()) {
				makeAdmin(newUser);
			}

			// By default, every user will be added to the public tenant
			if(user.getDomain() != null && user.getDomain().getCloudID() != null){
				publicProjectCloudId = getDomainPublicProjectCloudId(user.getDomain().getCloudID());
			} else { // default behavior, relying on the default domain
				publicProjectCloudId = getPublicProjectCloudId();
			}		

			// A null Public project id reaches the null-argument handler in addUserToProject.
			addUserToProject(newUser.getId(), publicProjectCloudId, com.ibm.cfs.core.resources.Role.USER);

		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.creating.user",
					new Object[]{e.getDetailedMessage(Locale.getDefault()), user.getUsername(), BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "createUser", ce);
			throw ce;
		}
		LOG.exiting(CLASS_NAME, "createUser", newUser.getId());
		return newUser.getId();
	}

	/**
	 * Grants ADMIN on every project in scope, skipping configured service-project names. A user
	 * with a domain id is treated as a domain admin: the user also gets ADMIN on the domain, and
	 * the scope is the domain's enabled projects. A user without one is treated as a cloud admin,
	 * scoped to getProjects, which also loads the members of every project.
	 */
	private void makeAdmin(User user) throws OpenStackClientException, ConnectionFailureException {
		String userUUID = user.getId();
		String userDomainId = user.getDomainId();

		Set<String> serviceProjects = PropertiesFileManager.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects");

		//User is a Domain Admin
		if( userDomainId != null && !userDomainId.isEmpty()) {
			addUserToDomain(userUUID, userDomainId, com.ibm.cfs.core.resources.Role.ADMIN);

			List<Project> allDomainProjects = getProjectsByDomainId(userDomainId);

			for (Project project : allDomainProjects) {
				if (serviceProjects.contains(project.getName()))
					continue;
				addUserToProject(userUUID, project.getCloudId(), com.ibm.cfs.core.resources.Role.ADMIN);
			}
		} else {//User is a Cloud Admin
			List<Project> allProjects = getProjects();

			for (Project project : allProjects) {
				if (serviceProjects.contains(project.getName()))
					continue;
				addUserToProject(userUUID, project.getCloudId(), com.ibm.cfs.core.resources.Role.ADMIN);
			}
		}
	}

	/**
	 * Reverses makeAdmin: in each project in scope it removes only the assignments equal to the
	 * Keystone admin role and leaves other roles in place. A domain user then also loses the
	 * domain assignment; a cloud admin has no domain step.
	 */
	private void unmakeAdmin(User user) throws OpenStackClientException, ConnectionFailureException {
		String userUUID = user.getId();
		String userDomainId = user.getDomainId();
		Role adminRole = getKeystoneRole(com.ibm.cfs.core.resources.Role.ADMIN);
		Set<String> serviceProjects = PropertiesFileManager.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects");

		//User is a Domain Admin
		if( userDomainId != null && !userDomainId.isEmpty()) {
			List<Project> allDomainProjects = getProjectsByDomainId(userDomainId);

			for (Project project : allDomainProjects) {
				if (serviceProjects.contains(project.getName()))
					continue;

				// Makes one getRolesInTenant call per project in scope.
				List<Role> rolesInTenant = cloud.getClient().getRolesInTenant(userUUID, project.getCloudId()).getRoles();

				for(Role role : rolesInTenant) {
					if(role.equals(adminRole)) {
						cloud.getClient().removeUserFromTenant(userUUID, project.getCloudId(), role.getId());
					} 
				}
			}
			
			// Removal from the domain passes a null role id, as removeUserFromDomain does for
			// every call.
			removeUserFromDomain(userUUID, userDomainId);

		} else {//User is a Cloud Admin
			List<Project> allProjects = getProjects();

			for (Project project : allProjects) {
				if (serviceProjects.contains(project.getName()))
					continue;

				List<Role> rolesInTenant = cloud.getClient().getRolesInTenant(userUUID, project.getCloudId()).getRoles();

				for(Role role : rolesInTenant) {
					if(role.equals(adminRole)) {
						cloud.getClient().removeUserFromTenant(userUUID, project.getCloudId(), role.getId());
					} 
				}
			}
		}

	}



	/**
	 * Deletes the Keystone user by id, wrapping client and connection failures.
	 */
	@Override
	public void deleteUser(String cloudId) {
		LOG.entering(CLASS_NAME, "deleteUser", cloudId);
		if (cloudId == null) {
			cloud.processIllegalArgumentException("deleteUser", "log.severe.user.id.is.null", Locale.getDefault());
		}
		try {
			cloud.getClient().deleteUser(cloudId);
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.deleting.user", new Object[]{e.getDetailedMessage(Locale.getDefault()), cloudId,
					BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "deleteUser", ce);
			throw ce;
		}
		LOG.exiting(CLASS_NAME, "deleteUser");
	}

	/**
	 * Sends the converted user to Keystone, then compares the stored admin status with the
	 * requested one and calls unmakeAdmin or makeAdmin to match them.
	 */
	@Override
	public void updateUser(com.ibm.cfs.core.resources.User user) {

		LOG.entering(CLASS_NAME, "updateUser", user);
		if (user == null) {
			cloud.processIllegalArgumentException("updateUser", "log.severe.user.is.null", Locale.getDefault());
		}
		if (user.getCloudId() == null) {
			cloud.processIllegalArgumentException("updateUser", "log.severe.user.id.is.null", Locale.getDefault());
		}

		Converter<com.ibm.cfs.core.resources.User, User> converter = new UserToKeystoneUserConverter();
		User updatedUser = converter.convert(user);

		//do not update the password if no plain text password is provided
		if(user.getPlainTextPassword() == null)
			updatedUser.setPassword(null);



		try {
			// The profile update is sent before the role checks, so a failure while changing admin
			// status leaves the profile changes in place.
			cloud.getClient().updateUser(user.getCloudId(), updatedUser);
			// We need to check whether the user's role has changed (admin -> member or vice versa)

			com.ibm.cfs.core.resources.Role roleInDomain = null;
			com.ibm.cfs.core.resources.Role roleInProject = null;


			// A domain user is checked both on the domain and in its Public project; a user
			// without a domain is checked only in the default Public project, which leaves
			// roleInDomain null.
			if(user.getDomain() != null && user.getDomain().getCloudID() != null){
				publicProjectCloudId = getDomainPublicProjectCloudId(user.getDomain().getCloudID());
				roleInDomain = getRoleFromDomain(user.getCloudId(), user.getDomain().getCloudID());
			} else { // default behavior, relying on the default domain
				publicProjectCloudId = getPublicProjectCloudId();
			}



			// Demotion happens when either check returns ADMIN and the user is no longer admin.
			// Promotion happens when the user should be admin and either the Public role is not
			// ADMIN or, for a domain user, the domain role is not ADMIN. Example: a domain user
			// with USER in Public and ADMIN on the domain who stays admin triggers makeAdmin,
			// which grants every ADMIN assignment again.
			roleInProject = getRoleFromProject(user.getCloudId(), publicProjectCloudId);

			//From:: admin -> member
			if((roleInProject == com.ibm.cfs.core.resources.Role.ADMIN || roleInDomain == com.ibm.cfs.core.resources.Role.ADMIN) && !user.isAdmin()) {
				// unmakeAdmin and makeAdmin read the id and domain id from the converted user, not
				// from the input user.
				unmakeAdmin(updatedUser);
			} else if((roleInProject != com.ibm.cfs.core.resources.Role.ADMIN || (roleInDomain != com.ibm.cfs.core.resources.Role.ADMIN && user.getDomain() != null && user.getDomain().getCloudID() != null)) && user.isAdmin()) {//from member -> admin
				makeAdmin(updatedUser);
			}



		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.updating.user",
					new Object[]{e.getDetailedMessage(Locale.getDefault()), user.getCloudId(), BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "updateUser", ce);
			throw ce;
		}


		LOG.exiting(CLASS_NAME, "updateUser");
	}

	/**
	 * Reports this service as enabled on every call.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Keeps the user's tenant roles whose names are legal core roles, upper-cases them to Role
	 * constants, and returns the first one in Role's natural ordering. For roles "user" and
	 * "admin", if both are legal, it returns whichever of USER and ADMIN sorts first. Returns null
	 * when the client gives no role list or no legal role.
	 */
	@Override
	public com.ibm.cfs.core.resources.Role getRoleFromProject(String userId, String projectId) {
		LOG.entering(CLASS_NAME, "getRoleFromProject", userId);
		if (userId == null) {
			cloud.processIllegalArgumentException("getRoleFromProject", "log.severe.user.id.is.null", Locale.getDefault());
		}
		if (projectId == null) {
			cloud.processIllegalArgumentException("getRoleFromProject", "log.severe.project.id.is.null", Locale.getDefault());
		}
		try {
			Roles cloudRoles = cloud.getClient().getRolesInTenant(userId, projectId);
			if (cloudRoles != null && cloudRoles.getRoles() != null) {
				com.ibm.cfs.core.resources.Role sceRole;
				TreeSet<com.ibm.cfs.core.resources.Role> sortRoles = new TreeSet<com.ibm.cfs.core.resources.Role>();
				for(Role cloudRole : cloudRoles.getRoles()){
					if(com.ibm.cfs.core.resources.Role.isRoleLegal(cloudRole.getName())){
						// Upper-casing maps a name such as "admin" to the constant ADMIN.
						sceRole = com.ibm.cfs.core.resources.Role.valueOf(cloudRole.getName().toUpperCase());
						sortRoles.add(sceRole);
					}
				}
				// if none of the user's roles is a legal role, return null
				return (!sortRoles.isEmpty()?sortRoles.first():null);
			}
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.getting.roles.user",
					new Object[]{e.getDetailedMessage(Locale.getDefault()), userId, projectId, BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "getRoleFromProject", ce);
			throw ce;
		}
		return null;


	}

	/**
	 * Applies the same selection as getRoleFromProject to the user's roles on a domain.
	 */
	@Override
	public com.ibm.cfs.core.resources.Role getRoleFromDomain(String userId, String domainId) {
		LOG.entering(CLASS_NAME, "getRoleFromDomain", userId);
		if (userId == null) {
			cloud.processIllegalArgumentException("getRoleFromDomain", "log.severe.user.id.is.null", Locale.getDefault());
		}
		if (domainId == null) {
			cloud.processIllegalArgumentException("getRoleFromDomain", "log.severe.domain.id.is.null", Locale.getDefault());
		}
		try {
			Roles cloudRoles = cloud.getClient().getRolesInDomain(userId, domainId);
			if (cloudRoles != null && cloudRoles.getRoles() != null) {
				com.ibm.cfs.core.resources.Role sceRole;
				TreeSet<com.ibm.cfs.core.resources.Role> sortRoles = new TreeSet<com.ibm.cfs.core.resources.Role>();
				for(Role cloudRole : cloudRoles.getRoles()){
					if(com.ibm.cfs.core.resources.Role.isRoleLegal(cloudRole.getName())){
						sceRole = com.ibm.cfs.core.resources.Role.valueOf(cloudRole.getName().toUpperCase());
						sortRoles.add(sceRole);
					}
				}
				// if none of the user's roles is a legal role, return null
				return (!sortRoles.isEmpty()?sortRoles.first():null);
			}
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.getting.roles.user",
					new Object[]{e.getDetailedMessage(Locale.getDefault()), userId, domainId, BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "getRoleFromDomain", ce);
			throw ce;
		}
		return null;


	}

	/**
	 * Returns the cached id of the default Public project. Only when that cache is
	 * null does it scan getProjects for an exact, case-sensitive "Public" match. That scan also
	 * loads the members of every project. Returns null if no project matches.
	 */
	private String getPublicProjectCloudId() {

		if (defaultPublicProjectCloudId != null)
			return defaultPublicProjectCloudId;

		// The cache is set only here and never reset, so this instance does not see later changes
		// to the Public tenant.
		List<Project> cloudProjects = getProjects();
		for (Project cloudProject : cloudProjects) {
			if (cloudProject.getName().equals(PUBLIC_PROJECT_NAME)) {
				defaultPublicProjectCloudId = cloudProject.getCloudId();
				return cloudProject.getCloudId();
			}
		}

		return null;

	}

	/**
	 * Look up the Public project cloud id in a domain
	 * @param domainId
	 * @return the cloud id of the Public project, null if not found
	 * @throws OpenStackClientException
	 * @throws ConnectionFailureException
	 */
	private String getDomainPublicProjectCloudId(String domainId) 
			throws OpenStackClientException, ConnectionFailureException {

		// Unlike the default lookup, nothing is cached here: every call makes a new name lookup in
		// the domain, and the tenant's enabled flag is not checked.
		Project domainPublicProject = getProject(PUBLIC_PROJECT_NAME, domainId );
		if (domainPublicProject != null)
			return domainPublicProject.getCloudId();

		return null;
	}



	/**
	 * Create a new domain from the parameters of the passed domain argument
	 * @return	domainId of the newly created domain
	 */
	@Override
	public String createDomain(Domain domain) {
		LOG.entering(CLASS_NAME, "createDomain", domain);
		Assertions.assertNotNull(String.class, "domain", domain);
		Assertions.assertNotNull(String.class, "domainName", domain.getName());

		// The configured default-domain name is reserved; creating a domain with that name fails
		// before any client call.
		Set<String> defaultDomain = PropertiesFileManager.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.domain.name");

		if (defaultDomain.contains(domain.getName())) { // Failure case, cannot have domain with the same name as the pre-configured one
			CloudException ce = new CloudException(MESSAGES,
					"log.severe.domain.name.is.reserved");
			LOG.throwing(CLASS_NAME, "createDomain", ce);
			throw ce;
		}

		String domainId = null;

		DomainToKeystoneDomainConverter converter = new DomainToKeystoneDomainConverter();
		com.ibm.cfs.openstack.client.resources.Domain keystoneDomain = converter.convert(domain);
		try {
			com.ibm.cfs.openstack.client.resources.Domain newDomain = cloud.getClient().createDomain(keystoneDomain);

			// A null result from Keystone returns null at once and skips the exiting log call.
			if(newDomain == null)
				return null;

			domainId = newDomain.getId();

		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.creating.domain",
					new Object[]{e.getDetailedMessage(Locale.getDefault()), domain.getName(), BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "createDomain", ce);
			throw ce;
		}


		LOG.exiting(CLASS_NAME, "createDomain", domainId);
		return domainId;
	}

	/**
	 * Retrieves a list of all the domains
	 * @return 	the list of domains, empty if none were returned
	 */
	@Override
	public List<Domain> getDomains() {
		LOG.entering(CLASS_NAME, "getDomains");

		Domains domainList;
		try {
			domainList = cloud.getClient().getAllDomains();
		} catch (OpenStackClientException e) {	
			// Unlike most methods, a client failure here is logged only as a throwing event, not
			// at SEVERE.
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.domains",
					new Object[]{e.getDetailedMessage(Locale.getDefault())});
			LOG.throwing(CLASS_NAME, "getDomains", ce);
			throw ce;

		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "getDomains", ce);
			throw ce;
		}

		KeystoneDomainToDomainConverter converter = new KeystoneDomainToDomainConverter();


		List<Domain> resList = new ArrayList<Domain>();
		if(domainList == null)
			return resList;

		List<com.ibm.cfs.openstack.client.resources.Domain> srcList = domainList.getDomains();

		// Each returned Keystone domain is converted in order into the result list.
		if (srcList != null) {
			for (com.ibm.cfs.openstack.client.resources.Domain keystoneDomain : srcList) {
				Domain sceDomain = new Domain();

				sceDomain = converter.convert(keystoneDomain);

				resList.add(sceDomain);
			}
		}

		LOG.exiting(CLASS_NAME, "getDomains", resList);
		return resList;
	}

	/**
	 * Updates the domain identified by its cloud id
	 * @param 	domain the domain with the new values
	 */
	@Override
	public void updateDomain(Domain domain) {

		LOG.entering(CLASS_NAME, "updateDomain", domain);
		Assertions.assertNotNull(String.class, "domain", domain);
		Assertions.assertNotNull(String.class, "domainId", domain.getCloudID());

		DomainToKeystoneDomainConverter converter = new DomainToKeystoneDomainConverter();
		com.ibm.cfs.openstack.client.resources.Domain updatedDomain = converter.convert(domain);
		// Nothing is sent when conversion yields null.
		if (updatedDomain != null) {
			try {
				cloud.getClient().updateDomain(domain.getCloudID(), updatedDomain);
			} catch (OpenStackClientException e) {
				CloudException ce = new CloudException(e, MESSAGES, "exception.error.updating.domain", new Object[]{e.getDetailedMessage(Locale.getDefault()), domain.getId(),
						BrandingInfo.getInstance().getOpenStackName()});
				LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
				throw ce;
			} catch (ConnectionFailureException e) {
				CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
				LOG.throwing(CLASS_NAME, "updateDomain", ce);
				throw ce;
			}
		}
		LOG.exiting(CLASS_NAME, "updateDomain");
	}

	/**
	 * Deletes the domain with the given cloud id
	 * @param 	id the cloud id of the domain
	 */
	@Override
	public void deleteDomain(String id) {

		LOG.entering(CLASS_NAME, "deleteDomain", id);
		Assertions.assertNotNull(String.class, "id", id);

		try {
			cloud.getClient().deleteDomain(id);
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.deleting.domain", new Object[]{e.getDetailedMessage(Locale.getDefault()), id,
					BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "deleteDomain", ce);
			throw ce;
		}

		LOG.exiting(CLASS_NAME, "deleteDomain");
	}

	/**
	 * Retrieves the domain by its cloudId
	 * @param 	cloudId the cloud id of the domain
	 * @return	null if domain not found, otherwise
	 * 			a Domain object with all non-null fields initialized
	 */
	@Override
	public Domain getDomainByCloudId(String cloudId) {
		LOG.entering(CLASS_NAME, "getDomainByCloudId", cloudId);
		Assertions.assertNotNull(String.class, "cloudId", cloudId);

		com.ibm.cfs.openstack.client.resources.Domain domain = null;
		try {
			// A client failure reuses the retrieving-domains message key, with the id and the
			// brand name as arguments.
			domain = cloud.getClient().getDomain(cloudId);
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.domains",
					new Object[]{e.getDetailedMessage(Locale.getDefault()), cloudId, BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "getDomainByCloudId", ce);
			throw ce;
		}


		Domain sceDomain = null;
		if(domain != null) {
			KeystoneDomainToDomainConverter converter = new KeystoneDomainToDomainConverter();
			sceDomain = converter.convert(domain);
		}

		LOG.exiting(CLASS_NAME, "getDomainByCloudId", sceDomain);
		return sceDomain;
	}

	/**
	 * Returns the domain named by the configured default-domain property, "Default" if unset, but
	 * only when the configured identity API version is "v3", which is also the default. Any other
	 * version returns null without a client call. Each call reads openstack.properties up to
	 * twice.
	 */
	public Domain getDefaultDomain() {

		String keystoneVersion = FileUtils.readPropertiesFile("openstack.properties").getProperty("com.ibm.openstack.client.identity.service.api.version", "v3");

		if(keystoneVersion.equals("v3")) {
			String defaultDomainName = FileUtils.readPropertiesFile("openstack.properties").getProperty("com.ibm.cfs.cloud.openstack.domain.name", "Default");
			return getDomainByName(defaultDomainName);

		}

		return null;
	}

	/**
	 * Retrieves the domain by its name
	 * @param 	domainName the name of the domain
	 * @return	null if domain not found, otherwise
	 * 			a Domain object with all non-null fields initialized
	 */
	@Override
	public Domain getDomainByName(String domainName) {
		LOG.entering(CLASS_NAME, "getDomainByName", domainName);
		Assertions.assertNotNull(String.class, "domainName", domainName);

		com.ibm.cfs.openstack.client.resources.Domain domain = null;
		try {
			domain = cloud.getClient().getDomainByName(domainName);
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.domains",
					new Object[]{e.getDetailedMessage(Locale.getDefault()), domainName, BrandingInfo.getInstance().getOpenStackName()});
			LOG.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "getDomainByName", ce);
			throw ce;
		}


		Domain sceDomain = null;
		if(domain != null) {
			KeystoneDomainToDomainConverter converter = new KeystoneDomainToDomainConverter();
			sceDomain = converter.convert(domain);
		}

		LOG.exiting(CLASS_NAME, "getDomainByName", sceDomain);
		return sceDomain;
	}

	/**
	 * Uploads a license key stream through the client. The client's string response must equal
	 * "200"; any other value, and any client or connection failure, surfaces as a CloudException.
	 */
	@Override
	public void updateLicenseKey(InputStream is) {
		LOG.entering(CLASS_NAME, "updateLicenseKey", is);
		Assertions.assertNotNull(String.class, "inputStream", is);
		String response = null;
		try {
			response = cloud.getClient().updateLicenseKey(is);
			if(!response.equals("200")) 
				throw new OpenStackClientException(null,null);

		} catch (OpenStackClientException | ConnectionFailureException e) {
			throw new CloudException(null,null);
		}

	}


	/**
	 * Retrieve a list of openStack regions
	 * @return A list of regions
	 */
	@Override
	public List<String> getRegionList() {
		LOG.entering(CLASS_NAME, "getRegionList");
		List<String> regionList = null;
		try {
			// The client's list is returned as it is and may be null; the exiting log call handles
			// that case.
			regionList = cloud.getClient().getRegionList();

		} catch (OpenStackClientException e) {	
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.regions",
					new Object[]{e.getDetailedMessage(Locale.getDefault())});
			LOG.throwing(CLASS_NAME, "getRegionList", ce);
			throw ce;

		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "getRegionList", ce);
			throw ce;
		}
		LOG.exiting(CLASS_NAME, "getRegionList", regionList!=null? regionList.toString() : null);
		return regionList;
	}

	/**
	 * Login a user
	 * @param 	userName: the username of the user
	 * @param 	password: the password of the user
	 * @param 	domain: the domain to which the user will login to, the default domain if null
	 * @param 	tenant: the tenant(project) that the user will have access to
	 * @return	the logged-in user, or null if the cloud returned no user
	 */
	@Override
	public com.ibm.cfs.core.resources.User login(String userName, String password, String domain, String tenant) {
		LOG.entering(CLASS_NAME, "login");
		com.ibm.cfs.core.resources.User user = null;

		try {
			// When domain is null, getDefaultDomain runs twice, each time reading the properties
			// file and querying Keystone by name. With a non-v3 API version it returns null, and
			// login goes ahead with a null domain.
			if (domain == null && getDefaultDomain() != null)
			{
				domain = getDefaultDomain().getName();
			}

			User keystoneUser = cloud.getClient().login(userName, password, domain, tenant);

			if (keystoneUser != null) {
				Converter<User, com.ibm.cfs.core.resources.User> converter = new KeystoneUserToUserConverter();
				user = converter.convert(keystoneUser);
				// Cloud info is attached as in getUser; admin status is not computed at login.
				user.setCloudInfo(cloud.getCloudInfo());
			}

		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.login",
					new Object[]{e.getDetailedMessage(Locale.getDefault())});
			LOG.throwing(CLASS_NAME, "login", ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			LOG.throwing(CLASS_NAME, "login", ce);
			throw ce;
		}
		LOG.exiting(CLASS_NAME, "login", user);
		return user;
	}


}
