package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.app.services.TokenServices;
import com.ibm.cfs.app.services.exceptions.TokenException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.SimpleToken;
import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.Constants;
import com.ibm.cfs.openstack.client.OpenStackClientConfiguration;
import com.ibm.cfs.openstack.client.OpenStackClientServiceDependencies;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.io.parsers.internal.AccessParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.TenantsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.UserParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.UsersParser;
import com.ibm.cfs.openstack.client.requests.internal.TokenRequestFactory;
import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.resources.Tenants;
import com.ibm.cfs.openstack.client.resources.Token;
import com.ibm.cfs.openstack.client.resources.User;
import com.ibm.cfs.openstack.client.resources.Users;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages Access objects. Responsible for creating Access objects by obtaining Tokens from
 * OpenStack
 */
public class AccessManager {

	/**
	 * This type indicates different ways to interpret the tenant ID string
	 */
	public enum TenantAccess {
		/** Non tenant scoped access*/
		NON_TENANT_SCOPED,
		/** Access scoped to the current or the user's default tenant*/
		CURRENT_OR_DEFAULT_TENANT_SCOPED;
	}

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private final static Logger logger = Log.getInstance();
	private final static String CLASS_NAME = AccessManager.class.getName();

	/**
	 * Sentinel strings. A real tenant ID equal to one of them would be indistinguishable from the
	 * placeholder or from the unscoped key.
	 */
	private static final String CURRENT_OR_USER_DEFAULT_TENANT_ID = "CURRENT_OR_USER_DEFAULT_TENANT_ID";

	private static final String SYSTEM_USER = "CFS_SYSTEM_USER";

	private static final String NON_TENANT_SCOPED = "NON_TENANT_SCOPED_KEY";

	private static final String SIMPLE_TOLKEN_AUTH_ENABLED_PROPERTY = "com.ibm.openstack.client.simple.token.user.authentication.enabled";

	private static final String OBTAIN_USER_DEFAULT_TENANT_FROM_CLOUD_PROPERTY = "com.ibm.openstack.client.obtain.user.default.tenant.from.cloud";

	protected OpenStackClientConfiguration clientConfig;
	private String adminDefaultTenantId;
	protected String adminDefaultDomainName;
	private String publicTenantId;
	private boolean simpleTokenAuthEnabled = true;

	private OpenStackIdentityServiceByHttp identityService;
	private OpenStackAdministratorIdentityServiceByHttp adminIdentityService;

	private Access adminIdentityServiceAccess;

	/**
	 * Two-level cache. The outer key is the CFS user name, or SYSTEM_USER for system access. The
	 * inner key is a real tenant ID, or NON_TENANT_SCOPED for unscoped access. The domain name is
	 * not part of either key, so the same user name in two domains shares entries.
	 */
	private Map<String, Map<String, Access>> userNameToTenantIdToAccessMap = new ConcurrentHashMap<String, Map<String, Access>>();

	private Map<String, String> userNameToDefaultTenantIdMap = new ConcurrentHashMap<String, String>();

	private Users users = new Users();

	protected void setClientConfig(OpenStackClientConfiguration clientConfig) {
		this.clientConfig = clientConfig;
	}

	public void setAdminDefaultTenantId(String tenantId) {
		Assertions.assertNotNull(String.class, "tenantId", tenantId);
		this.adminDefaultTenantId = tenantId;
	}

	public void setAdminDefaultDomainName(String domainName) {
		Assertions.assertNotNull(String.class, "domainName", domainName);
		this.adminDefaultDomainName = domainName;
	}

	public void setPublicTenantId(String id) {
		Assertions.assertNotNull(String.class, "id", id);
		this.publicTenantId = id;
	}

	public void createIdentityService(HttpConnection identityServiceConnection, String gatewayBaseUri, String version) {
		Assertions.assertNotNull(HttpConnection.class, "identityServiceConnection", identityServiceConnection);
		Assertions.assertNotNull(String.class, "version", version);
		// The version is compared case-insensitively. Any value other than v3 selects the non-V3
		// implementation.
		if("v3".equalsIgnoreCase(version)) {
			this.identityService = new OpenStackIdentityV3ServiceByHttp(identityServiceConnection, gatewayBaseUri, version);
		}else {
			this.identityService = new OpenStackIdentityServiceByHttp(identityServiceConnection, gatewayBaseUri, version);
		}
	}

	public void createAdministratorIdentityService(HttpConnection adminIdentityServiceConnection, String gatewayBaseUri,
			String version, Access systemUserDefaultTenantAccess) {
		Assertions.assertNotNull(HttpConnection.class, "adminIdentityServiceConnection", adminIdentityServiceConnection);
		// Kept so the admin calls below can refresh it on a 401. It is replaced each time that
		// happens.
		Assertions.assertNotNull(Access.class, "systemUserDefaultTenantAccess", systemUserDefaultTenantAccess);
		this.adminIdentityServiceAccess = systemUserDefaultTenantAccess;
		if("v3".equalsIgnoreCase(version)) {
			this.adminIdentityService = new OpenStackIdentityV3ServiceByHttp(adminIdentityServiceConnection, gatewayBaseUri, version, systemUserDefaultTenantAccess);
		}else {
			this.adminIdentityService = new OpenStackAdministratorIdentityServiceByHttp(adminIdentityServiceConnection, gatewayBaseUri, version, systemUserDefaultTenantAccess);
		}
	}

	public void updateIdentityServiceConnection(HttpConnection identityServiceConnection) {
		Assertions.assertNotNull(HttpConnection.class, "identityServiceConnection", identityServiceConnection);
		// Does nothing if createIdentityService has not been called yet.
		if (identityService != null) {
			identityService.setConnection(identityServiceConnection);
		}
	}

	public void updateAdministatorIdentityServiceConnection(HttpConnection adminIdentityServiceConnection) {
		Assertions.assertNotNull(HttpConnection.class, "adminIdentityServiceConnection", adminIdentityServiceConnection);
		if (adminIdentityService != null) {
			adminIdentityService.setConnection(adminIdentityServiceConnection);
		}
	}

	/**
	 * Get service access for the <b>current CFS user</b>
	 *
	 * <p>The current CFS user is taken from the thread context
	 *
	 * <p>
	 * If one of the following cases is true then a system Access object is
	 * returned:
	 * <ul>
	 * <li>The current CFS user is the system user
	 * <li>The SimpleToken authentication is disabled
	 * </ul>
	 *
	 * <p>
	 * A <b>non-tenant</b> scoped Access object is returned for the <b>current CFS
	 * user</b>
	 *
	 * @return	The non-tenant scoped service Access object for the current CFS user.
	 * 			If same Access object exists in the cache it is returned, otherwise
	 * 			a new Access object is created
	 *
	 * @throws	OpenStackClientException	If an error occurs while creating the new
	 * 										Access object for the current CFS user
	 */
	public Access getAccess() throws OpenStackClientException {
		return getAccess(getCfsUserName(), getCfsUserDomainName(), null);
	}

	/**
	 * Get service access for the <b>current CFS user</b>
	 *
	 * <p>Tenant scoping depends on the <code>tenantAccess</code> parameter
	 *
	 * <p>The current CFS user is taken from the thread context
	 *
	 * <p>
	 * If one of the following cases is true then a system Access object is
	 * returned:
	 * <ul>
	 * <li>The current CFS user is the system user
	 * <li>The SimpleToken authentication is disabled
	 * </ul>
	 *
	 * @param tenantAccess	How the tenant ID string should be interpreted<br/>
	 * 						{@link TenantAccess#NON_TENANT_SCOPED}<br/>
	 * 						{@link TenantAccess#CURRENT_OR_DEFAULT_TENANT_SCOPED}
	 *
	 * @return	The non-tenant scoped service Access object for the current CFS
	 * 			user (if tenantAccess is null or non tenant scoped), otherwise the
	 * 			current CFS user's tenant scoped service Access object. If same
	 * 			Access object exists in the cache it is returned, otherwise a new
	 * 			Access object is created
	 *
	 * @throws	OpenStackClientException		If an error occurs while creating
	 * 											the new Access object for the
	 * 											current CFS user
	 */
	public Access getAccess(
			final TenantAccess tenantAccess) throws OpenStackClientException {

		if (tenantAccess == null || tenantAccess == TenantAccess.NON_TENANT_SCOPED) {
			return getAccess(getCfsUserName(), getCfsUserDomainName(), null);
		} else {
			return getAccess(getCfsUserName(), getCfsUserDomainName(), CURRENT_OR_USER_DEFAULT_TENANT_ID);
		}
	}

	/**
	 * Get service access for the <b>current CFS user</b>
	 *
	 * <p>Tenant scoping depends on the <code>tenantId</code> parameter
	 *
	 * <p>The current CFS user is taken from the thread context
	 *
	 * <p>
	 * If one of the following cases is true then a system Access object is
	 * returned:
	 * <ul>
	 * <li>The current CFS user is the system user
	 * <li>The SimpleToken authentication is disabled
	 * </ul>
	 *
	 * @param tenantId	The tenant ID. If null, it means obtain a non tenant scoped
	 * 					Access object. Otherwise obtain a tenant scoped Access
	 * 					object. Use {@link AccessManager#CURRENT_OR_USER_DEFAULT_TENANT_ID}
	 *
	 * @return	The non-tenant scoped service Access object for the current CFS
	 * 			user (if tenantId is null), otherwise the current CFS user's
	 * 			tenant scoped service Access object. If same Access object
	 * 			exists in the cache it is returned, otherwise a new Access
	 * 			object is created
	 *
	 * @throws	OpenStackClientException		If an error occurs while creating
	 * 											the new Access object for the
	 * 											current CFS user
	 */
	public Access getAccess(final String tenantId) throws OpenStackClientException {
		return getAccess(getCfsUserName(), getCfsUserDomainName(), tenantId);
	}

	/**
	 * Get service access object for the specified CFS user
	 *
	 * <p>
	 * If the specified user name is null, then a system Access object is returned
	 *
	 * <p>
	 * Tenant scoping depends on the <code>tenantId</code> parameter
	 *
	 * @param cfsUserName	The CFS user name, if null a system Access object is
	 * 						returned
	 *
	 * @param domainName	The user's domain name
	 *
	 * @param tenantId		The tenant ID. If null, it means obtain a non tenant scoped
	 * 						Access object. Otherwise obtain a tenant scoped Access
	 * 						object. Use {@link AccessManager#CURRENT_OR_USER_DEFAULT_TENANT_ID}
	 *
	 * @return	The non-tenant scoped service Access object for the current CFS
	 * 			user (if tenantId is null), otherwise the current CFS user's
	 * 			tenant scoped service Access object. If same Access object
	 * 			exists in the cache it is returned, otherwise a new Access
	 * 			object is created
	 *
	 * @throws OpenStackClientException	If an error occurs while creating or
	 * 									retrieving the Access object
	 */
	public Access getAccess(String cfsUserName, String domainName, final String tenantId) throws OpenStackClientException {
		// Null stands for system access. getCfsUserName returns null for the system user and
		// whenever simple-token auth is disabled, so those callers all land on the system entry.
		if(cfsUserName == null) {
			cfsUserName = SYSTEM_USER;
		}

		// The placeholder is resolved before the cache is consulted, so cached entries are always
		// keyed by a concrete tenant ID. Resolution runs on every call, including cache hits. For
		// a non-system user with no current project, this means at least one membership query
		// against the identity service each time.
		String tenantIdKey = tenantId;
		if (tenantIdKey == null) {	// non tenant scoped access
			tenantIdKey = NON_TENANT_SCOPED;
		} else if (CURRENT_OR_USER_DEFAULT_TENANT_ID.equals(tenantId)) { // tenant scoped access
			tenantIdKey = getCurrentOrUserDefaultTenantId(cfsUserName);
		}

		logger.fine("Getting service access for " + cfsUserName + ":" + domainName + ":" + tenantIdKey);

		// Users of the same name in different domains are cached apart. The system user's access
		// does not depend on the domain.
		String accessKey = (domainName == null || SYSTEM_USER.equals(cfsUserName)) ? tenantIdKey : domainName + ":" + tenantIdKey;
		Access access = null;

		Map<String, Access> tenantIdToAccessMap = userNameToTenantIdToAccessMap.get(cfsUserName);
		if (tenantIdToAccessMap != null) {
			access = tenantIdToAccessMap.get(accessKey);
			if (access == null) {
				// Access is created before anything is stored. If createAccess throws, the cache
				// stays unchanged and the next call tries again.
				access = createAccess(cfsUserName, domainName, tenantIdKey);
				tenantIdToAccessMap.put(accessKey, access);
			}
		} else {
			access = createAccess(cfsUserName, domainName, tenantIdKey);
			synchronized (userNameToTenantIdToAccessMap) {
				tenantIdToAccessMap = userNameToTenantIdToAccessMap.get(cfsUserName);
				if (tenantIdToAccessMap == null) {
					tenantIdToAccessMap = new ConcurrentHashMap<String, Access>();
					userNameToTenantIdToAccessMap.put(cfsUserName, tenantIdToAccessMap);
				}
			}
			tenantIdToAccessMap.put(accessKey, access);
		}

		return access;
	}

	/**
	 * Authenticates directly with the given password. The result is not verified, cached or
	 * flagged, and no service access is refreshed.
	 */
	public Access createAccess(String cfsUserName, String password, String domainName, String tenantId) throws OpenStackClientException {
		TokenRequestFactory factory = new TokenRequestFactory(cfsUserName, password, tenantId, domainName, null,
			clientConfig.getVersion(), "password");

		Request request = factory.createJSONRequest();
		Response accessResponse = identityService.getToken(request);

		AccessParser parser = new AccessParser(accessResponse);
		return parser.parse();
	}

	private Access createAccess(final String cfsUserName, String domainName, final String tenantId) throws OpenStackClientException {
		Access access = null;

		// When simple-token auth is disabled, every user gets access built from the clientConfig
		// credentials.
		if (SYSTEM_USER.equals(cfsUserName) || !isSimpleTokenAuthEnabled()) {
			// use clientConfig user for all requests
			if (NON_TENANT_SCOPED.equals(tenantId)) {
				access = createSystemAccess();
			} else {
				access = createSystemAccess(tenantId);
			}
		} else if(NON_TENANT_SCOPED.equals(tenantId)){
			// use simple token user
			access = createUserAccess(cfsUserName, domainName, null);
		} else {
			access = createUserAccess(cfsUserName, domainName, tenantId);
		}

		return access;
	}

	/**
	 * Exchanges the user's SimpleToken for an identity token using the "external" method. The
	 * simple token travels in the header named by TokenServices, not in the request body.
	 */
	private Access createUserAccess(String cfsUserName, String domainName, String tenantId) throws OpenStackClientException {

		final TokenServices ts = OpenStackClientServiceDependencies.getTokenServices();
		Assertions.Stateful.assertNotNull(TokenServices.class, "ts", ts);
		String headerName = ts.getTokenHeaderFieldName();
        String simpleToken;
        try{
        	SimpleToken st = ts.getToken(cfsUserName, domainName, null);
        	simpleToken = st.getToken();
        }catch(TokenException e){
        	String identityServiceUrl = clientConfig.getHostname() + ":" + clientConfig.getPort();
        	OpenStackClientException ce = new OpenStackClientException(e, MESSAGES,
        			"exception.error.getting.simple.token",
					cfsUserName,
					e.getDetailedMessage(Locale.getDefault()),
					BrandingInfo.getInstance().getOpenStackName(),
					identityServiceUrl);

        	logger.log(Level.SEVERE, ce.getDetailedMessage(Locale.getDefault()), e);
        	throw ce;
        }

		TokenRequestFactory factory = new TokenRequestFactory(cfsUserName, null, tenantId, domainName,
			clientConfig.getVersion(), "external");

		Request request = factory.createJSONRequest();

		Map<String, String> headers = new HashMap<String, String>();
		headers.put(headerName, simpleToken);
		request.setHeaders(headers);

		Response accessResponse = identityService.getToken(request);

		AccessParser parser = new AccessParser(accessResponse);
		Access access = parser.parse();

		// Verification runs before the services are refreshed. A response that fails verification
		// throws and never reaches refreshServicesAccess.
		if (tenantId == null) {
			verifyNonTenantScopedAccess(accessResponse, access, cfsUserName);
		} else {
			verifyTenantScopedAccess(accessResponse, access, cfsUserName, tenantId);
		}

		// refreshAccess(Access) relies on this flag to decide whether to reissue with system or
		// user credentials.
		access.setSystemUserAccess(false);

		OpenStackServices serviceManager = OpenStackServices.getInstance(clientConfig);
		serviceManager.refreshServicesAccess(access);

		return access;
	}

	private Access createSystemAccess() throws OpenStackClientException {
		TokenRequestFactory factory = new TokenRequestFactory(clientConfig.getUserName(), clientConfig.getPassword(),
				clientConfig.getDomainName(), clientConfig.getVersion(), "password");
		Request request = factory.createJSONRequest();

		Response accessResponse = identityService.getToken(request);

		AccessParser parser = new AccessParser(accessResponse);
		Access access = parser.parse();

		verifyNonTenantScopedAccess(accessResponse, access, clientConfig.getUserName());

		access.setSystemUserAccess(true);

		OpenStackServices serviceManager = OpenStackServices.getInstance(clientConfig);
		serviceManager.refreshServicesAccess(access);

		return access;
	}

	private Access createSystemAccess(final String tenantId) throws OpenStackClientException {
		TokenRequestFactory factory = new TokenRequestFactory(clientConfig.getUserName(), clientConfig.getPassword(),
				tenantId, clientConfig.getDomainName(),clientConfig.getVersion(), "password");

		Request request = factory.createJSONRequest();

		Response accessResponse = identityService.getToken(request);

		AccessParser parser = new AccessParser(accessResponse);
		Access access = parser.parse();

		verifyTenantScopedAccess(accessResponse, access, clientConfig.getUserName(), tenantId);

		access.setSystemUserAccess(true);

		OpenStackServices serviceManager = OpenStackServices.getInstance(clientConfig);
		serviceManager.refreshServicesAccess(access);

		return access;
	}

	/**
	 * Tenant-scoped access additionally requires a service catalog and a token tenant with an ID.
	 * refreshAccess(Access) later reads that tenant ID to rebuild the same scope.
	 */
	private void verifyTenantScopedAccess(Response accessResponse, Access access, String userName, String tenantNameOrId) throws OpenStackClientException {
		if (!accessResponse.isSuccessful() ||
			access == null ||
			access.getUser() == null ||
			access.getServiceCatalog() == null ||
			access.getToken() == null ||
			access.getToken().getId() == null ||
			access.getToken().getTenant() == null ||
			access.getToken().getTenant().getId() == null) {

			OpenStackClientException oe = new OpenStackClientException(MESSAGES,
					"exception.openstack.service.request.error.auth",
					BrandingInfo.getInstance().getOpenStackName(),
				userName,
				tenantNameOrId,
				accessResponse.getStatus(),
				accessResponse.getEntity());

			throw oe;
		}
	}

	/**
	 * Unscoped access does not require a service catalog.
	 */
	private void verifyNonTenantScopedAccess(Response accessResponse, Access access, String userName) throws OpenStackClientException {
		if (!accessResponse.isSuccessful() ||
			access == null ||
			access.getUser() == null ||
			access.getToken() == null ||
			access.getToken().getId() == null) {

			OpenStackClientException oe = new OpenStackClientException(MESSAGES,
					"exception.openstack.service.request.error.auth.no.tenant",
					BrandingInfo.getInstance().getOpenStackName(),
					userName,
					accessResponse.getStatus(),
					accessResponse.getEntity());

			throw oe;
		}
	}

	/**
	 * Refresh non tenant scoped access for the <b>current CFS user</b>
	 *
	 * @return The refreshed access object
	 *
	 * @throws OpenStackClientException If an error occurs while refreshing the Access
	 */
	public Access refreshAccess() throws OpenStackClientException {
		return refreshAccess(getCfsUserName(), getCfsUserDomainName(), null);
	}

	/**
	 * Refresh the Access for the current CFS user and the specified tenant ID
	 * @param tenantId The tenant ID. If null, it means refresh a non tenant scoped
	 * 					Access object. Otherwise refresh a tenant scoped Access
	 * 					object. Use {@link AccessManager#CURRENT_OR_USER_DEFAULT_TENANT_ID}
	 *
	 * @return The refreshed access object
	 *
	 * @throws OpenStackClientException If an error occurs while refreshing the Access
	 */
	public Access refreshAccess(final String tenantId) throws OpenStackClientException {
		return refreshAccess(getCfsUserName(), getCfsUserDomainName(), tenantId);
	}

	/**
	 * Refresh Access
	 * @param cfsUserName The CFS user name. If null it means refresh the system user Access
	 *
	 * @param domainName The user's domain name
	 *
	 * @param tenantId The tenant ID. If null it means refresh a non tenant scoped Access
	 *
	 * @return The refreshed Access
	 *
	 * @throws OpenStackClientException If an error occurs while refreshing the Access
	 */
	public Access refreshAccess(String cfsUserName, String domainName, final String tenantId) throws OpenStackClientException {
		if(cfsUserName == null) {
			cfsUserName = SYSTEM_USER;
		}
		// Drops every cached entry for the user name, in every domain, not only the requested
		// one. Other tenants are recreated lazily on their next getAccess.
		userNameToTenantIdToAccessMap.remove(cfsUserName);
		return getAccess(cfsUserName, domainName, tenantId);
	}

	/**
	 * A value in openstack.properties takes precedence. The field set by setSimpleTokenAuthEnabled
	 * only acts as the default when the property is absent.
	 */
	public boolean isSimpleTokenAuthEnabled() {
		return Boolean.parseBoolean(
				FileUtils.
				readPropertiesFile("openstack.properties").
				getProperty(SIMPLE_TOLKEN_AUTH_ENABLED_PROPERTY, Boolean.toString(simpleTokenAuthEnabled)));
	}

	public void setSimpleTokenAuthEnabled(boolean simpleTokenAuthEnabled) {
		this.simpleTokenAuthEnabled = simpleTokenAuthEnabled;
	}

	/**
	 * Get the name of the current CFS user.
	 *
	 * @return the current CFS user's name or null if the current user is the system user or simple token authentication is disabled
	 */
	public String getCfsUserName() {
		// With no user on the thread, null is returned and callers fall back to system access.
		String cfsUserName = null;
		if (CFSContext.getThreadContext().getUser() != null) {
			cfsUserName = CFSContext.getThreadContext().getUser().getUsername();
		}
		if (CFSContext.SYSTEM_USER.getUsername().equals(cfsUserName) || !isSimpleTokenAuthEnabled()) {
			cfsUserName = null;
		}
		return cfsUserName;
	}

	/**
	 * Returns null in exactly the cases where getCfsUserName does, so the name and domain passed
	 * to getAccess stay consistent.
	 */
	public String getCfsUserDomainName() {
		if (CFSContext.getThreadContext().getUser() == null) {
			return null;
		}
		String cfsUserName = CFSContext.getThreadContext().getUser().getUsername();
		if (CFSContext.SYSTEM_USER.getUsername().equals(cfsUserName) || !isSimpleTokenAuthEnabled()) {
			return null;
		} else {
			return CFSContext.getThreadContext().getUser().getDomain().getName();
		}

	}

	/**
	 * Resolution order: the current project's cloud ID, then the admin default tenant for the
	 * system user, then the user's default tenant. Only the last step can fail with an exception.
	 */
	private String getCurrentOrUserDefaultTenantId(final String userName) throws OpenStackClientException {
		Assertions.assertNotNull(String.class, "userName", userName);

		final Project currentProject = CFSContext.getThreadContext().getProject();
		if (currentProject != null && currentProject.getCloudId() != null) {
			// Project cloud IDs are stored in unified form and must be converted before use as an
			// OpenStack tenant ID.
			return UIDUtil.getDeunifiedId(currentProject.getCloudId());
		}

		if(SYSTEM_USER.equals(userName)) {
			return adminDefaultTenantId;
		}

		String tenantId = getUserDefaultTenantId(userName);

		if(tenantId == null) {
			OpenStackClientException oe = new OpenStackClientException(MESSAGES, "log.severe.cannot.determine.default.tenant",
					userName,
					BrandingInfo.getInstance().getOpenStackName(),
					clientConfig.getHostname() + ":" + clientConfig.getPort());
			logger.log(Level.SEVERE, oe.getDetailedMessage(Locale.getDefault()), oe);
			throw oe;
		}

		return tenantId;
	}

	private String getUserDefaultTenantId(final String userName) throws OpenStackClientException {
		Assertions.assertNotNull(String.class, "userName", userName);

		String defaultTenantId = userNameToDefaultTenantIdMap.get(userName);

		// fall back to the public tenant if one is configured
		if (defaultTenantId == null && publicTenantId != null) {
			defaultTenantId = publicTenantId;
			userNameToDefaultTenantIdMap.put(userName, defaultTenantId);
		}

		//check if we've got the correct tenant
		if(defaultTenantId != null && !isUserInTenant(userName, defaultTenantId)) {
			userNameToDefaultTenantIdMap.remove(userName);
			defaultTenantId = null;
		}

		// The cloud lookup is on unless the property is explicitly set to something other than
		// true.
		if (defaultTenantId == null &&
			Boolean.parseBoolean(FileUtils.readPropertiesFile("openstack.properties").getProperty(OBTAIN_USER_DEFAULT_TENANT_FROM_CLOUD_PROPERTY, Boolean.TRUE.toString())))
		{
			// Serializes reloads of the shared user list. The list is reloaded when it is empty or
			// does not contain this user, so a user created after the last load triggers a fresh
			// fetch.
			synchronized(users) {
				if (users.getUsers() == null || users.getUsers().isEmpty() || users.getUserId(userName) == null) {
					try {
						final Users currentUsers = getUsers();
						if (currentUsers != null) {
							// The list is replaced only when the fetch returned something. A
							// failed fetch is logged and the previous list stays.
							users.setUsers(currentUsers.getUsers());
						}
					} catch (OpenStackClientException e) {
						logger.log(Level.WARNING, e.getDetailedMessage(Locale.getDefault()), e);
					}
				}

				if (users.getUsers() != null && !users.getUsers().isEmpty()) {
					String userId = users.getUserId(userName);

					if(userId != null) {
						try {
							final User user = getUser(userId);
							if(user != null) {
								defaultTenantId = user.getDefaultTenant();
								// Tenants are tried in listing order. Each candidate costs a
								// membership query, so with no default tenant the cost grows with
								// the number of tenants.
								if(defaultTenantId == null) //no default tenant defined, so use the first enabled tenant the user is a member of
								{
									Tenants tenants = getAllTenants();
									if(tenants != null && tenants.getTenants() != null && !tenants.getTenants().isEmpty()) {
										for(Tenant tenant : tenants.getTenants()) {
											if(tenant != null && tenant.isEnabled() && isUserInTenant(userName, tenant.getId())) {
												defaultTenantId = tenant.getId();
												break;
											}
										}
									}
								}

								if (defaultTenantId != null) {
									userNameToDefaultTenantIdMap.put(userName, defaultTenantId);
								}
							}
						} catch (OpenStackClientException e) {
							// Failures here are logged and swallowed. The method then returns
							// null, and getCurrentOrUserDefaultTenantId turns that into an
							// exception.
							logger.log(Level.WARNING, e.getDetailedMessage(Locale.getDefault()), e);
						}
					}
				}
			} // end synchronized block
		}

		return defaultTenantId;
	}

	private Users getUsers() throws OpenStackClientException {
		Assertions.Stateful.assertNotNull(OpenStackAdministratorIdentityServiceByHttp.class, "adminIdentityService", adminIdentityService);
		Assertions.Stateful.assertNotNull(Access.class, "adminIdentityServiceAccess", adminIdentityServiceAccess);

		Response usersResponse = adminIdentityService.getUsers();

		// On a 401, the admin access is refreshed once, stored back into both this field and the
		// admin service, and the request is retried once. A second failure goes to
		// processServiceRequestException.
		if (usersResponse.getStatus() == Constants.UNAUTHORIZED_RESPONSE_STATUS) {
			adminIdentityServiceAccess = refreshAccess(adminIdentityServiceAccess);
			adminIdentityService.updateAccesInfo(adminIdentityServiceAccess);
			usersResponse = adminIdentityService.getUsers();
		}

		if (!usersResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getUsers", usersResponse);
		}

		return new UsersParser(usersResponse).parse();
	}

	private User getUser(final String userId) throws OpenStackClientException {
		Assertions.Stateful.assertNotNull(OpenStackAdministratorIdentityServiceByHttp.class, "adminIdentityService", adminIdentityService);
		Assertions.Stateful.assertNotNull(Access.class, "adminIdentityServiceAccess", adminIdentityServiceAccess);

		Response userResponse = adminIdentityService.getUser(userId);

		if (userResponse.getStatus() == Constants.UNAUTHORIZED_RESPONSE_STATUS) {
			adminIdentityServiceAccess = refreshAccess(adminIdentityServiceAccess);
			adminIdentityService.updateAccesInfo(adminIdentityServiceAccess);
			userResponse = adminIdentityService.getUser(userId);
		}

		if (!userResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getUser", userResponse);
		}

		return new UserParser(userResponse).parse();
	}

	private Tenants getAllTenants() throws OpenStackClientException {
		Assertions.Stateful.assertNotNull(OpenStackAdministratorIdentityServiceByHttp.class, "adminIdentityService", adminIdentityService);
		Assertions.Stateful.assertNotNull(Access.class, "adminIdentityServiceAccess", adminIdentityServiceAccess);

		List<Tenant> finalTenantsList = new ArrayList<Tenant>();
		Tenants finalTenants = new Tenants();
		Tenants tmpTenants = null;
		Response tenantsResponse = null;
		boolean initialLoopIteration = true;
		// Pages through tenants using the ID of the last tenant in the previous page as the
		// marker. The loop ends only when a page comes back empty, so there is always one extra
		// request. For example, pages of 3 and 2 tenants give requests with no marker, then the
		// third ID, then the fifth ID. The last request returns empty, leaving 5 tenants after 3
		// requests.
		do {
			String marker = null;
			if(!initialLoopIteration) {
				// The previous page is non-empty here, because the loop condition only continues
				// after a non-empty page.
				List<Tenant> tmpTenantsList = tmpTenants.getTenants();
				//get marker to get next 'page' of results
				final Tenant tmpTenant = tmpTenantsList.get(tmpTenantsList.size()-1); //get last tenant object
				marker = tmpTenant.getId(); //id of last record
				if(marker == null) {
					OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getAllTenants", tenantsResponse);
				}
				logger.fine("Getting all tenants using marker: " + marker);
			}

			tenantsResponse = adminIdentityService.getTenants(marker);

			if (tenantsResponse.getStatus() == Constants.UNAUTHORIZED_RESPONSE_STATUS) {
				adminIdentityServiceAccess = refreshAccess(adminIdentityServiceAccess);
				adminIdentityService.updateAccesInfo(adminIdentityServiceAccess);
				tenantsResponse = adminIdentityService.getTenants(marker);
			}

			tmpTenants = new TenantsParser(tenantsResponse).parse();

			if (!tenantsResponse.isSuccessful()) {
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getAllTenants", tenantsResponse);
			}

			finalTenantsList.addAll(tmpTenants.getTenants());

			initialLoopIteration = false;
		} while(tmpTenants.getTenants() != null && !tmpTenants.getTenants().isEmpty()); //loop while there are still tenant record

		// The kept response is the one for the final, empty page.
		finalTenants.setResponse(tenantsResponse); //set last response
		finalTenants.setTenants(finalTenantsList);
		return finalTenants;
	}

	private Users getTenantUsers(String tenantId) throws OpenStackClientException {
		Assertions.Stateful.assertNotNull(OpenStackAdministratorIdentityServiceByHttp.class, "adminIdentityService", adminIdentityService);
		Assertions.Stateful.assertNotNull(Access.class, "adminIdentityServiceAccess", adminIdentityServiceAccess);
		Assertions.assertNotNull(String.class, "tenantId", tenantId);

		//use admin connection
		Response response = adminIdentityService.getUsersByTenant(tenantId);

		if (response.getStatus() == Constants.UNAUTHORIZED_RESPONSE_STATUS) {
			adminIdentityServiceAccess = refreshAccess(adminIdentityServiceAccess);
			adminIdentityService.updateAccesInfo(adminIdentityServiceAccess);
			response = adminIdentityService.getUsersByTenant(tenantId);
		}

		if (!response.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getTenantUsers", response);
		}

		return new UsersParser(response).parse();
	}

	/**
	 * Membership is matched by user name, not ID, with one remote query per call.
	 */
	private boolean isUserInTenant(String userName, String tenantId) throws OpenStackClientException {
		Assertions.assertNotNull(String.class, "userName", userName);
		Assertions.assertNotNull(String.class, "tenantId", tenantId);

		boolean userInTenant = false;

		Users users = getTenantUsers(tenantId);
		//check if user is a member of tenant
		if(users != null && users.getUsers() != null && !users.getUsers().isEmpty()) {
			for(User user : users.getUsers()) {
				if(user != null && userName.equals(user.getName())) {
					userInTenant = true;
					break;
				}
			}
		}

		return userInTenant;
	}

	//********* system user access methods ************

	public Access getSystemUserNonTentantScopedAccess() throws OpenStackClientException {
		return getAccess(null, null, null);
	}
	public Access getSystemUserCurrentOrDefaultTenantScopedAccess() throws OpenStackClientException {
		return getAccess(null, null, CURRENT_OR_USER_DEFAULT_TENANT_ID);
	}
	public Access getSystemUserDefaultTenantScopedAccess() throws OpenStackClientException {
		return getAccess(null, null, adminDefaultTenantId);
	}
	/**
	 * Returns the same access as the default tenant scoped variant.
	 */
	public Access getSystemUserDefaultDomainScopedAccess() throws OpenStackClientException {
		return getSystemUserDefaultTenantScopedAccess();
	}
	public Access getSystemUserTenantScopedAccess(String tenantId) throws OpenStackClientException {
		return getAccess(null, null, tenantId);
	}

	//********* current user access methods *************

	public Access getCurrentUserNonTentantScopedAccess() throws OpenStackClientException {
		return getAccess(getCfsUserName(), getCfsUserDomainName(), null);
	}
	public Access getCurrentUserCurrentOrDefaultTenantScopedAccess() throws OpenStackClientException {
		return getAccess(getCfsUserName(), getCfsUserDomainName(), CURRENT_OR_USER_DEFAULT_TENANT_ID);
	}
	public Access getCurrentUserTenantScopedAccess(String tenantId) throws OpenStackClientException {
		return getAccess(getCfsUserName(), getCfsUserDomainName(), tenantId);
	}

	//********* cfs user access methods ************

	public Access getCfsUserNonTentantScopedAccess(String username, String domainName) throws OpenStackClientException {
		return getAccess(username, domainName, null);
	}
	public Access getCfsUserCurrentOrDefaultTenantScopedAccess(String username, String domainName) throws OpenStackClientException {
		return getAccess(username, domainName, CURRENT_OR_USER_DEFAULT_TENANT_ID);
	}
	public Access getCfsUserTenantScopedAccess(String username, String domainName, String tenantId) throws OpenStackClientException {
		return getAccess(username, domainName, tenantId);
	}

	//********* refresh system user access methods ************

	public Access refreshSystemUserNonTentantScopedAccess() throws OpenStackClientException {
		return refreshAccess(null, null, null);
	}
	public Access refreshSystemUserCurrentOrDefaultTenantScopedAccess() throws OpenStackClientException {
		return refreshAccess(null, null, CURRENT_OR_USER_DEFAULT_TENANT_ID);
	}
	public Access refreshSystemUserTenantScopedAccess(String tenantId) throws OpenStackClientException {
		return refreshAccess(null, null, tenantId);
	}

	//********* refresh current user access methods *************

	public Access refreshCurrentUserNonTentantScopedAccess() throws OpenStackClientException {
		return refreshAccess(getCfsUserName(), getCfsUserDomainName(), null);
	}
	public Access refreshCurrentUserCurrentOrDefaultTenantScopedAccess() throws OpenStackClientException {
		return refreshAccess(getCfsUserName(), getCfsUserDomainName(), CURRENT_OR_USER_DEFAULT_TENANT_ID);
	}
	public Access refreshCurrentUserTenantScopedAccess(String tenantId) throws OpenStackClientException {
		return refreshAccess(getCfsUserName(), getCfsUserDomainName(), tenantId);
	}

	//********* refresh cfs user access methods ************

	public Access refreshCfsUserNonTentantScopedAccess(String username, String domainName) throws OpenStackClientException {
		return refreshAccess(username, domainName, null);
	}
	public Access refreshCfsUserCurrentOrDefaultTenantScopedAccess(String username, String domainName) throws OpenStackClientException {
		return refreshAccess(username, domainName, CURRENT_OR_USER_DEFAULT_TENANT_ID);
	}
	public Access refreshCfsUserTenantScopedAccess(String username, String domainName, String tenantId) throws OpenStackClientException {
		return refreshAccess(username, domainName, tenantId);
	}

	//expired access refresh
	public Access refreshAccess(Access access) throws OpenStackClientException {

		Access refreshedAccess = null;

		Assertions.assertNotNull(Access.class, "access", access);

		// Credentials follow the system flag, and scope follows the token's tenant. Either way,
		// all cached entries for that user are discarded.
		if(access.isSystemUserAccess()) {
			Assertions.Stateful.assertNotNull(Token.class, "token", access.getToken());
			if(access.getToken().getTenant() != null) { //tenant scoped
				refreshedAccess = refreshSystemUserTenantScopedAccess(access.getToken().getTenant().getId());
			}else { //non tenant scoped
				refreshedAccess = refreshSystemUserNonTentantScopedAccess();
			}
		} else {
			Assertions.Stateful.assertNotNull(User.class, "user", access.getUser());
			String username = access.getUser().getName();
			Assertions.Stateful.assertNotNull(Token.class, "token", access.getToken());
			// The domain comes from the token when present. Otherwise it comes from the current
			// thread user, which may differ from the access's own user.
			String domainName =
					(access.getToken().getDomain() != null) ? access.getToken().getDomain().getName() : getCfsUserDomainName();
			if(access.getToken().getTenant() != null) { //tenant scoped
				refreshedAccess = refreshCfsUserTenantScopedAccess(username, domainName, access.getToken().getTenant().getId());
			}else { //non tenant scoped
				refreshedAccess = refreshCfsUserNonTentantScopedAccess(username, domainName);
			}
		}

		return refreshedAccess;
	}

	/**
	 * Only null is mapped to the unscoped key. Any other value is used as given, so it must be a
	 * concrete tenant ID. Only the entry cached without a domain is removed.
	 */
	public void clearAccess(String cfsUserName, String tenantId) throws OpenStackClientException {
		if(cfsUserName == null) {
			cfsUserName = SYSTEM_USER;
		}

		String tenantIdKey = tenantId;
		if (tenantIdKey == null) {	// non tenant scoped access
			tenantIdKey = NON_TENANT_SCOPED;
		}

		Map<String, Access> tenantIdToAccessMap = userNameToTenantIdToAccessMap.get(cfsUserName);
		if (tenantIdToAccessMap != null) {
			tenantIdToAccessMap.remove(tenantIdKey);
		}
	}

	public void clearAccess(String cfsUserName) {
		if(cfsUserName == null) {
			cfsUserName = SYSTEM_USER;
		}

		userNameToTenantIdToAccessMap.remove(cfsUserName);
	}

	public void clearAllAccess() {
		userNameToTenantIdToAccessMap.clear();
	}

	/**
	 * Sets or clears the cached default tenant. After clearing, the next lookup falls back to the
	 * public tenant or the cloud. A user without a name is ignored.
	 */
	public void updateUser(User user) {
		Assertions.assertNotNull(User.class, "user", user);
		Assertions.Stateful.assertNotNull(Map.class, "userNameToDefaultTenantIdMap", userNameToDefaultTenantIdMap);

		String userName = user.getName();

		if (userName != null) {
			String defaultTenantId = user.getDefaultTenant();
			if (defaultTenantId != null) {
				userNameToDefaultTenantIdMap.put(userName, defaultTenantId);
			}
			else {
				userNameToDefaultTenantIdMap.remove(userName);
			}
		}
	}
}
