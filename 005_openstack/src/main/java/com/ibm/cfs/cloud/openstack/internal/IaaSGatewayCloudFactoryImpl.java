/*
 * Builds IaaSGateway clouds and answers certificate questions for a CloudConfiguration. Each
 * public operation first turns the configuration into a string property map, then builds an
 * OpenStackClientConfiguration from that map and uses it as the key into a static concurrent
 * cache, so equal configurations share one IaaSGatewayCloud. newCloud also refuses tenants listed
 * as service projects, hands the cloud the shared client service and activates it with the map.
 * The certificate methods look up the same cached cloud and delegate to it. The client service is
 * static and set through setIaaSGatewayClientService, so clouds created before it is set receive
 * whatever value it holds at that time.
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

public class IaaSGatewayCloudFactoryImpl implements CloudFactory {

    /**
     * Reported by getMaxClouds as the limit on configured clouds; nothing else in this class
     * enforces it.
     */
    private final int MAX_CLOUDS_NUMBER = 1; //only one cloud can be configured
    private static final String CLASS_NAME = IaaSGatewayCloudFactoryImpl.class.getName();
    private static Logger logger = Log.getInstance();
    /**
     * Resolves the message key of the CloudException thrown for a reserved tenant.
     */
    protected static final LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * Static, so one setter call on any factory instance affects every later newCloud call on
     * every instance.
     */
    private static OpenStackClientService openStackService;
    /**
     * Keyed by client configuration, so which configurations share a cloud depends on that class's
     * equality; entries are never removed here.
     */
    private static Map<OpenStackClientConfiguration, IaaSGatewayCloud> iaasGatewayCloudCache = new ConcurrentHashMap<OpenStackClientConfiguration, IaaSGatewayCloud>();;

    /**
     * Returns the map's live values view, so clouds cached later also appear in it.
     */
    public static Collection<IaaSGatewayCloud> getOpenStackClouds() {
        return iaasGatewayCloudCache.values();
    }

    /**
     * The cached cloud for an equal configuration; one is created and cached when there is none.
     */
    private static IaaSGatewayCloud getCachedCloud(OpenStackClientConfiguration clientConfig) {
        // A plain lookup first avoids creating a throwaway cloud when one is already cached.
        IaaSGatewayCloud iaasGatewayCloud = iaasGatewayCloudCache.get(clientConfig);
        if (iaasGatewayCloud == null) {
            iaasGatewayCloud = new IaaSGatewayCloud();
            // Two threads can both miss the lookup; putIfAbsent stores only the first instance,
            // and the loser switches to it, so callers never hold an uncached duplicate.
            IaaSGatewayCloud existing = iaasGatewayCloudCache.putIfAbsent(clientConfig, iaasGatewayCloud);
            if (existing != null) {
                iaasGatewayCloud = existing;
            }
        }
        return iaasGatewayCloud;
    }

    /**
     * Given a CloudConfiguration object, returns a map of properties
     */
    private Map<String, Object> getCloudConfigurationMap(CloudConfiguration config) {
        String cloudPassword = config.getPassword();
        Integer cloudPort = config.getCloudPort();

        String host = config.getHostname();

        // Mutates the caller's configuration: a mock hostname forces mock mode with the "memory"
        // type before those values are read below.
        if (OpenStackCloud.isMockHostname(host)) {
            config.setMock(true);
            config.setMockType("memory");
        }

        String cloudUser = config.getUsername();
        String cloudTenantName = config.getTenantName();
        String cloudDomainName = config.getDomainName();

        // If cloudUser in this format user:tenant, then separate that and use it
        if (cloudUser != null) {
            int tenantIndex = cloudUser.indexOf(':');
            // Splits only when something follows the colon: "admin:demo" becomes user "admin" and,
            // if no tenant was set, tenant "demo"; "admin:" is kept whole as the username.
            if (tenantIndex != -1 && cloudUser.length() > tenantIndex + 1) {
                if (cloudTenantName == null) {
                    cloudTenantName = cloudUser.substring(tenantIndex + 1);
                }

                // The user part is stripped even when an explicit tenant name wins, so the suffix
                // after the colon is then dropped.
                cloudUser = cloudUser.substring(0, tenantIndex);
            }
        }

        // Falls back to the shared OpenStack properties only after the user:tenant split has had
        // its chance.
        if (cloudTenantName == null) {
            cloudTenantName = getTenantNameFromProperties();
        }

        if (cloudDomainName == null) {
            cloudDomainName = getDomainNameFromProperties();
        }
        String id = config.getId();
        Integer timeout = config.getTimeout();
        Boolean mock = config.isMock();
        Boolean sslEnabled = config.isSslEnabled();
        if (sslEnabled == null) {
            sslEnabled = true; // default
        }

        String version = config.getVersion();
        // The "DefaultVersion" marker is replaced by the identity API version from
        // openstack.properties, or "v3" if that property is absent.
        if ("DefaultVersion".equals(version)) {
            version = FileUtils.readPropertiesFile("openstack.properties")
                    .getProperty("com.ibm.openstack.client.identity.service.api.version", "v3");
        }

        // Add these into a map
        Map<String, Object> configMap = new HashMap<String, Object>();
        // Values are concatenated into strings, so a null timeout or port is stored as "null";
        // getTimeout later maps that to the default timeout.
        configMap.put("com.ibm.cfs.cloud.ssl.enabled", "" + sslEnabled);
        configMap.put("com.ibm.cfs.cloud.mock", "" + mock);
        configMap.put("com.ibm.cfs.cloud.hostname", host);
        configMap.put("com.ibm.cfs.cloud.mock.type", config.getMockType());
        configMap.put("com.ibm.cfs.cloud.password", cloudPassword);
        configMap.put("com.ibm.cfs.cloud.timeout", "" + timeout);
        configMap.put("com.ibm.cfs.cloud.username", cloudUser);
        configMap.put("com.ibm.cfs.cloud.version", version);
        configMap.put("com.ibm.cfs.cloud.port", "" + cloudPort);
        configMap.put("com.ibm.cfs.cloud.id", id);

        // The detour through Object lets the compiler accept the check and cast whatever the
        // declared relationship between the two types.
        if ((Object) config instanceof CloudGroup) {
            CloudGroup cloudGroup = (CloudGroup) (Object) config;
            configMap.put("com.ibm.cfs.cloud.group.name", cloudGroup.getCloudGroupName());
        }

        // The tenant key is left out when no tenant could be found, whereas the domain key is
        // always present, with "Default" as the fallback.
        if (cloudTenantName != null) {
            configMap.put("com.ibm.cfs.cloud.openstack.tenant.name", cloudTenantName);
        }
        if (cloudDomainName != null) {
            configMap.put("com.ibm.cfs.cloud.openstack.domain.name", cloudDomainName);
        } else {
            configMap.put("com.ibm.cfs.cloud.openstack.domain.name", "Default");
        }

        // Add qpid attributes if specified
        if (config.getQpidUsername() != null) {
            configMap.put("com.ibm.cfs.cloud.qpid.username", config.getQpidUsername());
        }
        if (config.getQpidPassword() != null) {
            configMap.put("com.ibm.cfs.cloud.qpid.password", config.getQpidPassword());
        }

        return configMap;
    }

    @Override
    public Cloud newCloud(CloudConfiguration config) throws CloudException {
        logger.entering(CLASS_NAME, "newCloud", config);

        if (config == null) {
            logger.exiting(CLASS_NAME, "newCloud", null);
            return null;
        }

        // Create a map that describes the differnt attributes of this cloud
        Map<String, Object> configMap = getCloudConfigurationMap(config);

        // Read once and used both as the constructor argument and for the reserved-tenant check
        // below, so both see the same set.
        Set<String> configuredServiceTenants = PropertiesFileManager.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects");

        // build OpenStackClientConfiguration from a set of parameters
        OpenStackClientConfiguration clientConfig = new OpenStackClientConfiguration(config.getHostname(), getPortNum(config.getCloudPort()),
                (String) configMap.get("com.ibm.cfs.cloud.version"), (String) configMap.get("com.ibm.cfs.cloud.username"), config.getPassword(),
                (String) configMap.get("com.ibm.cfs.cloud.openstack.tenant.name"), (String) configMap.get("com.ibm.cfs.cloud.openstack.domain.name"),
                Boolean.parseBoolean(((String) configMap.get("com.ibm.cfs.cloud.ssl.enabled"))),
                (String) configMap.get("com.ibm.cfs.cloud.qpid.username"), (String) configMap.get("com.ibm.cfs.cloud.qpid.password"), null, "PLACEHOLDER_PASSWORD",
                getTimeout(configMap.get("com.ibm.cfs.cloud.timeout")), configuredServiceTenants, (String) configMap.get("com.ibm.cfs.cloud.region"));

        // reject some attempts to create a cloud
        if (clientConfig.getTenantName() != null && configuredServiceTenants.contains(clientConfig.getTenantName())) {
            // The check runs before the cache lookup, so a reserved tenant never gets a cached
            // cloud.
            logger.fine("newCloud: Cannot create cloud with a reserved service tenant name.");
            CloudException ce = new CloudException(MESSAGES, "exception.error.getting.tenant", new Object[] { "The tenant name is reserved.",
                    clientConfig.getTenantName(), config.getName() });
            logger.throwing(CLASS_NAME, "newCloud", ce);
            throw ce;
        }

        // A cached cloud is reused, but the service and activation below are applied again on
        // every call with the current map.
        IaaSGatewayCloud iaasGatewayCloud = getCachedCloud(clientConfig);

        iaasGatewayCloud.setIaaSGatewayClientService(openStackService);
        iaasGatewayCloud.activate(configMap);

        logger.exiting(CLASS_NAME, "newCloud", iaasGatewayCloud);
        return iaasGatewayCloud;
    }

    @Override
    public void setCloudSecurityCertificateTrust(CloudConfiguration config, boolean trust) {

        // Unlike newCloud this has no null guard and no reserved-tenant check; a cache miss
        // creates and caches a cloud that has neither a service nor an activation.
        Map<String, Object> configMap = getCloudConfigurationMap(config);

        OpenStackClientConfiguration clientConfig = new OpenStackClientConfiguration(config.getHostname(), getPortNum(config.getCloudPort()),
                (String) configMap.get("com.ibm.cfs.cloud.version"), (String) configMap.get("com.ibm.cfs.cloud.username"), config.getPassword(),
                (String) configMap.get("com.ibm.cfs.cloud.openstack.tenant.name"), (String) configMap.get("com.ibm.cfs.cloud.openstack.domain.name"),
                Boolean.parseBoolean(((String) configMap.get("com.ibm.cfs.cloud.ssl.enabled"))), (String) configMap.get("com.ibm.cfs.cloud.qpid.username"),
                (String) configMap.get("com.ibm.cfs.cloud.qpid.password"), null, "PLACEHOLDER_PASSWORD", getTimeout(configMap.get("com.ibm.cfs.cloud.timeout")),
                PropertiesFileManager.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects"),
                (String) configMap.get("com.ibm.cfs.cloud.region"));

        // Same key construction as newCloud, so this reaches the cloud that newCloud created for
        // an equal configuration.
        IaaSGatewayCloud iaasGatewayCloud = getCachedCloud(clientConfig);

        iaasGatewayCloud.setCertificateTrust(configMap, trust);
    }

    @Override
    public Certificate getCloudSecurityCertificate(CloudConfiguration config) {

        Map<String, Object> configMap = getCloudConfigurationMap(config);

        OpenStackClientConfiguration clientConfig = new OpenStackClientConfiguration(config.getHostname(), getPortNum(config.getCloudPort()),
                (String) configMap.get("com.ibm.cfs.cloud.version"), (String) configMap.get("com.ibm.cfs.cloud.username"), config.getPassword(),
                (String) configMap.get("com.ibm.cfs.cloud.openstack.tenant.name"), (String) configMap.get("com.ibm.cfs.cloud.openstack.domain.name"),
                Boolean.parseBoolean((String) configMap.get("com.ibm.cfs.cloud.ssl.enabled")), (String) configMap.get("com.ibm.cfs.cloud.qpid.username"),
                (String) configMap.get("com.ibm.cfs.cloud.qpid.password"), null, "PLACEHOLDER_PASSWORD", getTimeout(configMap.get("com.ibm.cfs.cloud.timeout")),
                PropertiesFileManager.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects"),
                (String) configMap.get("com.ibm.cfs.cloud.region"));

        IaaSGatewayCloud iaasGatewayCloud = getCachedCloud(clientConfig);

        // Delegates with the freshly built map rather than whatever map the cloud was activated
        // with.
        return iaasGatewayCloud.getCertificate(configMap);
    }

    /**
     * Returns whether the SSL certificate of the configured cloud is trusted.
     */
    public boolean isCloudSecurityCertificateTrusted(CloudConfiguration config) {

        Map<String, Object> configMap = getCloudConfigurationMap(config);

        OpenStackClientConfiguration clientConfig = new OpenStackClientConfiguration(config.getHostname(), getPortNum(config.getCloudPort()),
                (String) configMap.get("com.ibm.cfs.cloud.version"), (String) configMap.get("com.ibm.cfs.cloud.username"), config.getPassword(),
                (String) configMap.get("com.ibm.cfs.cloud.openstack.tenant.name"), (String) configMap.get("com.ibm.cfs.cloud.openstack.domain.name"),
                Boolean.parseBoolean((String) configMap.get("com.ibm.cfs.cloud.ssl.enabled")), (String) configMap.get("com.ibm.cfs.cloud.qpid.username"),
                (String) configMap.get("com.ibm.cfs.cloud.qpid.password"), null, "PLACEHOLDER_PASSWORD", getTimeout(configMap.get("com.ibm.cfs.cloud.timeout")),
                PropertiesFileManager.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects"),
                (String) configMap.get("com.ibm.cfs.cloud.region"));

        IaaSGatewayCloud iaasGatewayCloud = getCachedCloud(clientConfig);

        // Same lookup as the other certificate methods; the answer comes from the cached cloud.
        return iaasGatewayCloud.isCertificateTrusted(configMap);
    }

    @Override
    public String getCloudType() {
        return "IaaSGateway";
    }

    @Override
    public List<String> getCloudVersions() {
        // No versions are offered; the returned list is empty and fixed-size.
        return Arrays.<String> asList();
    }

    public void setIaaSGatewayClientService(OpenStackClientService svc) {
        // The logged method name differs from this method's name, which matters when searching
        // trace output.
        logger.entering(CLASS_NAME, "setOpenStackClientService", svc);
        openStackService = svc;
        logger.exiting(CLASS_NAME, "setOpenStackClientService");
    }

    private String getTenantNameFromProperties() {
        // Returns null when the shared properties were never loaded, which leaves the tenant key
        // out of the map.
        if (OpenStackCloud.OPENSTACK_PROPERTIES != null) {
            return OpenStackCloud.OPENSTACK_PROPERTIES.getProperty("com.ibm.cfs.cloud.openstack.tenant.name");
        } else {
            return null;
        }
    }

    private String getDomainNameFromProperties() {
        if (OpenStackCloud.OPENSTACK_PROPERTIES != null) {
            // A null result here makes the map fall back to the "Default" domain.
            return OpenStackCloud.OPENSTACK_PROPERTIES.getProperty("com.ibm.cfs.cloud.openstack.domain.name");
        } else {
            return null;
        }
    }

    /**
     * Translate the cloud port number to what is needed by the OpenStack SDK
     */
    private int getPortNum(Integer port) {
        // -1 stands for no port given; for example, null gives -1 and 5000 gives 5000.
        if (port != null) {
            return port.intValue();
        } else
            return -1;
    }

    /**
     * Parse and return the timeout value if available
     */
    private Integer getTimeout(Object timeoutObj) {
        Integer timeout = null;
        // The map stores the timeout as text, so "30" parses to 30, while "null" or "abc" fail to
        // parse and take the default timeout.
        String timeoutProperty = (String) timeoutObj;
        if (timeoutProperty != null) {
            try {
                timeout = Integer.valueOf(timeoutProperty);
            } catch (NumberFormatException e) {
                timeout = CloudConfiguration.getDefaultTimeout();
            }
        } else {
            // A missing key also gives the default, so a non-null timeout is returned whenever the
            // default is non-null.
            timeout = CloudConfiguration.getDefaultTimeout();
        }
        return timeout;
    }

    @Override
    public int getMaxClouds() {
        return MAX_CLOUDS_NUMBER;
    }

}
