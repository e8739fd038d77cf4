/*
 * Turns a CloudConfiguration into a flat map of string settings and an
 * OpenStackClientConfiguration, and hands back an OpenStackCloud shared by every caller whose
 * client configuration is equal. newCloud, the two certificate-trust methods and
 * getCloudSecurityCertificate all build the map first, then the client configuration from it, then
 * look up or create the cached cloud. Only newCloud attaches the client service and activates the
 * cloud, and it first rejects tenants named in the reserved service-project property. The cache
 * and the client service are static, so every instance of the factory shares them.
 */
package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudFactory;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.openstack.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.openstack.client.OpenStackClientConfiguration;
import com.ibm.cfs.openstack.client.OpenStackClientService;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Provider for CloudFactory for OpenStack clouds. Returns OpenStackCloud when
 * calling newCloud().
 */
public class CloudFactoryImpl implements CloudFactory {

	/**
	 * Read only through getMaxClouds; nothing in this class checks the cache size against it.
	 */
	private final int MAX_CLOUDS_NUMBER = 10;
	private static final String CLASS_NAME = CloudFactoryImpl.class.getName();
	private static Logger logger = Log.getInstance();
	protected static final LocalizedMessages MESSAGES = Messages
			.getInstance();
	/**
	 * Static but assigned through the instance setter, so the last service set is the one every
	 * later newCloud call attaches, on any factory instance; it stays null until the setter runs.
	 */
	private static OpenStackClientService openStackService;
	/**
	 * Keyed on the client configuration's own equality, so two CloudConfiguration objects that map
	 * to equal client configurations share one OpenStackCloud.
	 */
	private static Map<OpenStackClientConfiguration, OpenStackCloud> openStackCloudCache = new ConcurrentHashMap<OpenStackClientConfiguration, OpenStackCloud>();
	
	/**
	 * Retrieve the OpenStack Clouds cached in the Cloud Factory.
	 * 
	 * @return A collection of the cached OpenStack Clouds.
	 */
	public static Collection<OpenStackCloud> getOpenStackClouds() {
		// A ConcurrentHashMap values view, so clouds cached after this call show up in the
		// returned collection.
		return openStackCloudCache.values();
	}

	/**
	 * The cached cloud for an equal configuration; one is created and cached when there is none.
	 */
	private static OpenStackCloud getCachedCloud(OpenStackClientConfiguration clientConfig) {
		// Locking the map makes the get and put one step, so two threads asking for the same
		// configuration cannot each create and cache a separate cloud.
		synchronized (openStackCloudCache) {
			OpenStackCloud openStackCloud = openStackCloudCache.get(clientConfig);
			if (openStackCloud == null) {
				openStackCloud = new OpenStackCloud();
				openStackCloudCache.put(clientConfig, openStackCloud);
			}
			return openStackCloud;
		}
	}

	/**
	 * Marshal CloudConfiguration instance into a Map.
	 * 
	 * @param config to marshal to Map
	 * @return Map representation of given CloudConfiguration instance
	 */
	private  Map<String, Object> getCloudConfigurationMap(CloudConfiguration config) {
		String cloudPassword = config.getPassword();
		Integer cloudPort = config.getCloudPort();
		String host = config.getHostname();
		
		// This mutates the caller's config, so the mock flag and mock type read below already
		// reflect a mock hostname.
		if (OpenStackCloud.isMockHostname(host)) {
			config.setMock(true);
			config.setMockType("memory");
		}
		
		String cloudUser = config.getUsername();
		String cloudTenantName = config.getTenantName();
		String cloudDomainName = config.getDomainName();
		
		// A user name of the form "user:tenant" also carries the tenant name
		if (cloudUser != null) {
			int tenantIndex = cloudUser.indexOf(':');
			// With "admin:demo" the index is 5 and the length 10 exceeds 6, so the user becomes
			// "admin" and, if no tenant was set, the tenant becomes "demo". With "admin:" the
			// length 6 does not exceed 6, so the name is kept whole.
			if ((tenantIndex != -1) && (cloudUser.length() > (tenantIndex + 1))) {
				if (cloudTenantName == null) {
					cloudTenantName = cloudUser.substring(tenantIndex + 1);
				}
				cloudUser = cloudUser.substring(0, tenantIndex);
			}		
		}
		
        // Tenant and domain fall back to the shared OpenStack properties only when neither the
        // config nor the user name supplied them.
        if (cloudTenantName == null){
        	cloudTenantName = getTenantNameFromProperties();
        }
        if (cloudDomainName == null){
        	cloudDomainName = getDomainNameFromProperties();
        }
        
		String id = config.getId();
		Integer timeout = config.getTimeout();
		Boolean mock = config.isMock();
		
		Boolean sslEnabled = config.isSslEnabled();
		// A missing SSL flag counts as enabled, so the map holds "true" rather than "null".
		if (sslEnabled == null) {
			sslEnabled = true;
		}
		
		String regionName = config.getRegion();
		
		String version = config.getVersion();
		// Only the literal "DefaultVersion" triggers a lookup in openstack.properties; if that key
		// is absent the version is "v3".
		if("DefaultVersion".equals(version)) {
			version = FileUtils.readPropertiesFile("openstack.properties").getProperty("com.ibm.openstack.client.identity.service.api.version", "v3");
		}
		
		Map<String, Object> configMap = new HashMap<String, Object>();
		// The string concatenations turn null into the text "null", so a null timeout or port is
		// stored as "null" and getTimeout later falls back to the default.
		configMap.put("com.ibm.cfs.cloud.ssl.enabled", ""+sslEnabled);
		configMap.put("com.ibm.cfs.cloud.mock", "" + mock);
		configMap.put("com.ibm.cfs.cloud.hostname", host);
		configMap.put("com.ibm.cfs.cloud.mock.type",config.getMockType());
		configMap.put("com.ibm.cfs.cloud.password", cloudPassword);
		configMap.put("com.ibm.cfs.cloud.timeout", "" + timeout);
		configMap.put("com.ibm.cfs.cloud.username", cloudUser);
		configMap.put("com.ibm.cfs.cloud.version", version);
		configMap.put("com.ibm.cfs.cloud.port", "" + cloudPort);
		configMap.put("com.ibm.cfs.cloud.id", id);
		configMap.put("com.ibm.cfs.cloud.region", regionName);
		
		if (config instanceof CloudGroup) {
			CloudGroup cloudGroup = (CloudGroup)config;
			configMap.put("com.ibm.cfs.cloud.group.name", cloudGroup.getCloudGroupName());
		}

		if (cloudTenantName != null) {
			configMap.put("com.ibm.cfs.cloud.openstack.tenant.name", cloudTenantName);
		}
		
		// The domain entry is always present in the map, "Default" when neither config nor
		// properties name one; the tenant entry may be absent.
		if (cloudDomainName != null) {
			configMap.put("com.ibm.cfs.cloud.openstack.domain.name", cloudDomainName);
		} else {
			configMap.put("com.ibm.cfs.cloud.openstack.domain.name", "Default");
		}
		
		// Qpid entries are added only when set, so map lookups for them yield null and the client
		// configuration gets null.
		if (config.getQpidUsername() != null) {
			configMap.put("com.ibm.cfs.cloud.qpid.username", config.getQpidUsername());
		}
		
		if (config.getQpidPassword() != null) {
			configMap.put("com.ibm.cfs.cloud.qpid.password", config.getQpidPassword());
		}
		
		return configMap;
	}
	
	@Override
	public Cloud newCloud(CloudConfiguration config)
			throws CloudException {
		logger.entering(CLASS_NAME, "newCloud", config);

		// A null config gives a null cloud rather than an exception.
		if (config == null) {
			logger.exiting(CLASS_NAME, "newCloud", null);
			return null;
		}

		
		Map<String, Object> configMap = getCloudConfigurationMap(config);
		
		// The same reserved-project set is passed into the client configuration and checked
		// against the tenant below.
		Set<String> configuredServiceTenants = PropertiesFileManager
				.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects");
		
		OpenStackClientConfiguration clientConfig = new OpenStackClientConfiguration(
				config.getHostname(),
				getPortNum(config.getCloudPort()),
				(String) configMap.get("com.ibm.cfs.cloud.version"),
				(String) configMap.get("com.ibm.cfs.cloud.username"),
				config.getPassword(),
				(String) configMap.get("com.ibm.cfs.cloud.openstack.tenant.name"),
				(String) configMap.get("com.ibm.cfs.cloud.openstack.domain.name"),
				Boolean.parseBoolean(((String) configMap
						.get("com.ibm.cfs.cloud.ssl.enabled"))),
				(String) configMap.get("com.ibm.cfs.cloud.qpid.username"),
				(String) configMap.get("com.ibm.cfs.cloud.qpid.password"), 
				null,
				"KEYSTORE_PASSWORD_PLACEHOLDER",
				getTimeout(configMap.get("com.ibm.cfs.cloud.timeout")),
				configuredServiceTenants,
				(String) configMap.get("com.ibm.cfs.cloud.region"));
		
		if (clientConfig.getTenantName() != null) {
			// The check runs before the cache lookup, so a rejected tenant never leaves a cloud in
			// the cache.
			if (configuredServiceTenants.contains(clientConfig.getTenantName())) {
				// Cloud Service project names are reserved and cannot be used
				// as a tenant.
				logger.fine("newCloud: Cannot create cloud with a reserved service tenant name.");
				CloudException ce = new CloudException(MESSAGES,
						"exception.error.getting.tenant", new Object[] {
								"The tenant name is reserved.",
								clientConfig.getTenantName(),
								config.getName() });
				logger.throwing(CLASS_NAME, "newCloud", ce);
				throw ce;
			}
		}

		OpenStackCloud openStackCloud = getCachedCloud(clientConfig);
		// Set on every call, so a cached cloud picks up whichever service the factory holds now.
		openStackCloud.setOpenStackClientService(openStackService);
		
		// Activation reuses the same map, so a cloud returned from the cache is activated again
		// with the latest settings.
		openStackCloud.activate(configMap);

		logger.exiting(CLASS_NAME, "newCloud", openStackCloud);
		return openStackCloud;
	}

	/**
	 * Set the client certificate trust with respect to a specific cloud configuration instance
	 * 
	 * @param trust the trust preference to set for the certificate
	 */
	@Override
	public void setCloudSecurityCertificateTrust(CloudConfiguration config,
			boolean trust) {
	
		// Mirrors newCloud's map and client configuration so the lookup reaches the same cached
		// cloud; unlike newCloud, it neither checks reserved tenants nor sets the service.
		Map<String, Object>configMap = getCloudConfigurationMap(config);
		
		OpenStackClientConfiguration clientConfig = new OpenStackClientConfiguration(
				config.getHostname(),
				getPortNum(config.getCloudPort()),
				(String) configMap.get("com.ibm.cfs.cloud.version"),
				(String) configMap.get("com.ibm.cfs.cloud.username"),
				config.getPassword(),
				(String) configMap.get("com.ibm.cfs.cloud.openstack.tenant.name"),
				(String) configMap.get("com.ibm.cfs.cloud.openstack.domain.name"),
				Boolean.parseBoolean(((String) configMap
						.get("com.ibm.cfs.cloud.ssl.enabled"))),
				(String) configMap.get("com.ibm.cfs.cloud.qpid.username"),
				(String) configMap.get("com.ibm.cfs.cloud.qpid.password"), 
				null,
				"KEYSTORE_PASSWORD_PLACEHOLDER",
				getTimeout(configMap.get("com.ibm.cfs.cloud.timeout")),
				PropertiesFileManager
						.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects"),
				(String) configMap.get("com.ibm.cfs.cloud.region"));

		// If no equal configuration is cached yet, a new cloud is created and cached here without
		// being activated.
		OpenStackCloud openStackCloud = getCachedCloud(clientConfig);
		
		openStackCloud.setCertificateTrust(configMap, trust);
		
	}

	/**
	 * Retrieves a cloud certificate with respect to a specific cloud configuration
	 * 
	 * @return the certificate of the cloud
	 **/
	@Override
	public Certificate getCloudSecurityCertificate(CloudConfiguration config) {
		// Builds the same key as newCloud, so the certificate comes from the cloud newCloud would
		// return for this config; a cloud is created and cached if none exists.
		Map<String, Object> configMap = getCloudConfigurationMap(config);

		OpenStackClientConfiguration clientConfig = new OpenStackClientConfiguration(
				config.getHostname(),
				getPortNum(config.getCloudPort()),
				(String) configMap.get("com.ibm.cfs.cloud.version"),
				(String) configMap.get("com.ibm.cfs.cloud.username"),
				config.getPassword(),
				(String) configMap.get("com.ibm.cfs.cloud.openstack.tenant.name"),
				(String) configMap.get("com.ibm.cfs.cloud.openstack.domain.name"),
				Boolean.parseBoolean(((String) configMap
						.get("com.ibm.cfs.cloud.ssl.enabled"))),
				(String) configMap.get("com.ibm.cfs.cloud.qpid.username"),
				(String) configMap.get("com.ibm.cfs.cloud.qpid.password"), 
				null,
				"KEYSTORE_PASSWORD_PLACEHOLDER",
				getTimeout(configMap.get("com.ibm.cfs.cloud.timeout")),
				PropertiesFileManager
						.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects"),
				(String) configMap.get("com.ibm.cfs.cloud.region"));

		OpenStackCloud openStackCloud = getCachedCloud(clientConfig);

		return openStackCloud.getCertificate(configMap);
	}

	/**
	 * Checks whether the cloud certificate is trusted with respect to a specific cloud configuration
	 * 
	 * @return true if the certificate of the cloud is trusted
	 **/
	@Override
	public boolean isCloudSecurityCertificateTrusted(CloudConfiguration config) {
		// Same lookup path as getCloudSecurityCertificate, so asking about trust can also add an
		// unactivated cloud to the cache.
		Map<String, Object> configMap = getCloudConfigurationMap(config);

		OpenStackClientConfiguration clientConfig = new OpenStackClientConfiguration(
				config.getHostname(),
				getPortNum(config.getCloudPort()),
				(String) configMap.get("com.ibm.cfs.cloud.version"),
				(String) configMap.get("com.ibm.cfs.cloud.username"),
				config.getPassword(),
				(String) configMap.get("com.ibm.cfs.cloud.openstack.tenant.name"),
				(String) configMap.get("com.ibm.cfs.cloud.openstack.domain.name"),
				Boolean.parseBoolean(((String) configMap
						.get("com.ibm.cfs.cloud.ssl.enabled"))),
				(String) configMap.get("com.ibm.cfs.cloud.qpid.username"),
				(String) configMap.get("com.ibm.cfs.cloud.qpid.password"), 
				null,
				"KEYSTORE_PASSWORD_PLACEHOLDER",
				getTimeout(configMap.get("com.ibm.cfs.cloud.timeout")),
				PropertiesFileManager
						.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects"),
				(String) configMap.get("com.ibm.cfs.cloud.region"));

		OpenStackCloud openStackCloud = getCachedCloud(clientConfig);

		return openStackCloud.isCertificateTrusted(configMap);
	}

	/**
	 * Returns the OpenStack cloud type.
	 * 
	 * @return "OpenStack"
	 */
	public String getCloudType() {
		return "OpenStack";
	}

	/**
	 * Returns supported set of Versions.
	 * 
	 * @return supported versions
	 */
	@Override
	public List<String> getCloudVersions() {
		// An empty array, so the returned list is empty.
		String[] versions = new String[] {};
		return Arrays.asList(versions);
	}

	/**
	 * Service setter with reference to OpenStackClientService
	 * 
	 * @param openStackService the OpenStack client service handed to created clouds
	 */
	public void setOpenStackClientService(
			OpenStackClientService openStackService) {
		logger.entering(CLASS_NAME, "setOpenStackClientService", openStackService);
		CloudFactoryImpl.openStackService = openStackService;
		logger.exiting(CLASS_NAME, "setOpenStackClientService");
	}

	/**
	 * Returns the tenant name configured in the OpenStack properties
	 * 
	 * @return the configured tenant name, or null if no properties are loaded
	 */
	private String getTenantNameFromProperties() {
		// Reads the static properties held by OpenStackCloud; a null holder or a missing key both
		// give null, which leaves the tenant entry out of the map.
		if (OpenStackCloud.OPENSTACK_PROPERTIES != null) {
			return OpenStackCloud.OPENSTACK_PROPERTIES
					.getProperty("com.ibm.cfs.cloud.openstack.tenant.name");
		}
		return null;
	}
	
	/**
	 * Same lookup as the tenant, for the domain key; a null result makes the map use "Default".
	 */
	private String getDomainNameFromProperties() {
		if (OpenStackCloud.OPENSTACK_PROPERTIES != null) {
			return OpenStackCloud.OPENSTACK_PROPERTIES
					.getProperty("com.ibm.cfs.cloud.openstack.domain.name");
		}
		return null;
	}
	
	/**
	 * Returns -1 for a null port, which is what the client configuration receives when no port is
	 * configured.
	 */
	private int getPortNum(Integer port) {
		int DEFAULT_PORT = -1;
		if (port != null) {
			return port;
		} else {
			return DEFAULT_PORT;
		}
	}
	
	/**
	 * Convert <code>timeoutObj</code> into an timeout Integer value.  If the value cannot be determined a default value is applied.
	 * 
	 * @param timeoutObj possible timeout value
	 * @return Integer representation of the timeout value
	 */
	private Integer getTimeout(Object timeoutObj) {
		Integer timeout = null;

		// The map value is always a String or null because getCloudConfigurationMap builds it by
		// concatenation.
		String timeoutProperty = (String) timeoutObj;

		if (timeoutProperty != null) {
			try {
				// The text "null" stored for a missing timeout throws NumberFormatException here,
				// so it ends in the same default as a null value; "30" becomes 30.
				timeout = Integer.valueOf(timeoutProperty);
			} catch (NumberFormatException e) {
				timeout = CloudConfiguration.getDefaultTimeout();
			}
		} else {
			timeout = CloudConfiguration.getDefaultTimeout();
		}

		return timeout;
	}

	/**
	 * Returns the constant 10.
	 */
	public int getMaxClouds() {
		return MAX_CLOUDS_NUMBER;
	}
	

}
