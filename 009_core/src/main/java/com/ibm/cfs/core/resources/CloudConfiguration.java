/*
 * Holds the connection settings for one cloud and its current state. It converts those settings to
 * and from flat string key/value maps. fromProperties builds an instance by reading each key from
 * JVM system properties first and the given Properties second, parsing numeric and boolean values
 * and logging any that fail to parse. toProperties and toDictionary write the non-null fields back
 * as strings under the same keys. merge prefers each non-null field of the new instance over the
 * old one, then rebuilds the result through fromProperties. Static getters read timeout and
 * refresh settings straight from the cloud config file, and equality and hashing depend on the id
 * alone.
 */
package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.internal.Log;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.util.Formatter;
import com.ibm.cfs.util.nls.Localizable;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Implements Resource, so a configuration can be handled as a resource whose name is its display
 * string and whose type is CLOUD.
 */
public class CloudConfiguration implements Resource {

	/**
	 * Possible cloud state.
	 *
	 */
	public enum CloudState implements Localizable {

		/**
		 * Indicates that the cloud has not been configured
		 */
		NOT_CONFIGURED,
		/**
		 * Indicates that the connection test is in progress
		 */
		CONNECTING,
		/**
		 * Indicates that connection to the cloud has succeeded
		 */
		OK,
		/**
		 * Indicates that connection to the cloud has failed.
		 */
		ERROR,
		/**
		 * Indicates that cloud is offline.
		 */
		OFFLINE,
		/**
		 * Indicates that some cloud resources are available
		 */
		PARTIAL_AVAILABLE,
		/**
		 * Indicates that cloud is in the process of being deleted
		 */
		DELETING,
		/**
		 * Indicates that cloud has not responded in some time
		 */
		UNREACHABLE;

		/**
		 * Passes a null locale to the lookup below, so the language chosen is left to Messages.
		 */
		@Override
		public String toString() {
			return toLocalizedString(null);
		}

		@Override
		public String toLocalizedString(Locale locale) {
			// Builds the message key from the enum's simple name and the constant name, for
			// example "CloudState.OK" for OK.
			String key = new StringBuilder(this.getClass().getSimpleName()).append(".")
					.append(this.name()).toString();
			return Messages.getInstance().getString(locale, key);
		}
	}

	/**
	 * Shared lookup for the log texts and the display text built in toString.
	 */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private String hostname, username, version;
	private Integer port;
	private Boolean sslEnabled;
	private Boolean mock;
	private String mockType;
	private Integer timeout;
	private String cloudType;
	private CloudState state;
	private CFSContext context;
	private String source;
	private String id;
	private String password;
	private Integer refreshInterval;
	private Boolean jmsSslEnable;
	private Integer jmsPort;
	/**
	 * Both sync flags start as false, while the other Boolean fields start as null.
	 */
	private Boolean isDeploymentSyncDone = false;
	private Boolean isApplianceSyncDone = false;
	private String tenantName;
	private String domainName;
	private String qpidUsername;
	private String qpidPassword;
	private String region;

	public CFSContext getContext() {
		return context;
	}

	public void setContext(CFSContext context) {
		this.context = context;
	}

    /**
     * Unlike isJmsSslEnable and isMock, this getter can return null when the value was never set.
     */
    public Boolean isSslEnabled() {
		return sslEnabled;
	}

	public void setSslEnabled(Boolean sslEnabled) {
		this.sslEnabled = sslEnabled;
	}


	public Boolean isJmsSslEnable() {
		// Maps an unset value to false, so callers and the serializers always see a non-null value
		// here.
		if(jmsSslEnable == null) {
			return false;
		}
		return jmsSslEnable;
	}


    public void setJmsSslEnable(Boolean jmsSslEnable) {
		this.jmsSslEnable = jmsSslEnable;
	}


    public Integer getJmsPort() {
		return jmsPort;
	}


	public void setJmsPort(Integer jmsPort) {
		this.jmsPort = jmsPort;
	}

	/**
	 * Returns the flag as stored, which is false until a setter changes it; a setter may also
	 * store null.
	 */
	public Boolean getDeploymentSyncDone() {
        return this.isDeploymentSyncDone;
    }

    public void setDeploymentSyncDone(Boolean isDone) {
        this.isDeploymentSyncDone = isDone;
    }

    public Boolean getApplianceSyncDone() {
        return this.isApplianceSyncDone;
    }

    public void setApplianceSyncDone(Boolean isApplianceDone) {
        this.isApplianceSyncDone = isApplianceDone;
    }


    /**
     * Every field is left null or at its declared default; fromProperties is the usual way to fill
     * one in.
     */
    public CloudConfiguration() {

	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCloudType() {
		return cloudType;
	}

	public void setCloudType(String cloudType) {
		this.cloudType = cloudType;
	}

	public String getHostname() {
		return hostname;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Integer getCloudPort() {
		return port;
	}

	public void setCloudPort(Integer port) {
		this.port = port;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTenantName() {
        return this.tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

	public String getDomainName() {
        return this.domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getQpidUsername() {
        return this.qpidUsername;
    }

    public void setQpidUsername(String qpidUsername) {
        this.qpidUsername = qpidUsername;
    }

    public String getQpidPassword() {
        return this.qpidPassword;
    }

    public void setQpidPassword(String qpidPassword) {
        this.qpidPassword = qpidPassword;
    }

    /**
     * Only hostname, username and password are checked. Each must be non-null and not the empty
     * string, so a value of spaces counts as present.
     */
    public boolean isComplete() {
		if (getHostname() != null && getUsername() != null && getPassword() != null &&
			!getHostname().equals("") && !getUsername().equals("") && !getPassword().equals("") ) {
			return true;
		}
		return false;
	}

	/**
	 * Returns "" when complete. Otherwise it lists the missing names among the three in fixed
	 * order. For example, hostname set, username "" and password null gives the list [username,
	 * password], joined by Formatter.toStringOfCSVs.
	 */
	public String getMissingConfig() {
		if(isComplete()) {
			return "";
		}
		List<String> missing = new ArrayList<String>();
		if ((getHostname() == null) || getHostname().equals(""))
			missing.add("hostname");
		if ((getUsername() == null) || getUsername().equals(""))
			missing.add("username");
		if ((getPassword() == null) || getPassword().equals(""))
			missing.add("password");
		return Formatter.toStringOfCSVs(missing);
	}

	public Boolean isMock() {
		// Treats an unset flag as false, so toProperties always writes MOCK.
		if(mock == null) {
			return false;
		}
		return mock;
	}

	public String getMockType() {
		return mockType;
	}

	public void setMock(Boolean mock) {
		this.mock = mock;
	}

	public void setMockType(String mockType) {
		this.mockType = mockType;
	}

	/**
	 * A null username or hostname is replaced by a localized placeholder, and a null version by
	 * the "default" message. cloudType is passed as is. The port is appended after a colon only
	 * when set, giving for example "...:8443". getName returns this text, so the resource name
	 * changes with these fields.
	 */
	@Override
	public String toString() {
        String username = getUsername() == null ?
                        MESSAGES.getString("toString.cloudconfiguration.unknow.user") : getUsername();
        String hostname = getHostname() == null ?
                        MESSAGES.getString("toString.cloudconfiguration.unknow.host") : getHostname();
        String version = getVersion() == null ? MESSAGES.getString("default") : getVersion();
		String rep = MESSAGES.getString("toString.cloudconfiguration.cloud.version", new Object[]{cloudType,version,username,hostname});
        rep = rep + (getCloudPort() == null ? "" : ":" + getCloudPort());
        return rep;
	}

	public static final String DEFAULT_CLOUD_ID = "default";
	public static final String VMWARE_CLOUD_TYPE = "VMware";

	/**
	 * Fallbacks used when the config file or a caller gives no usable value; refresh values are
	 * parsed into variables named in seconds.
	 */
	private static final int DEFAULT_REFRESH_INTERVAL = 30;
	private static final int DEFAULT_REFRESH_DELAY_TIME_ON_JMS_RESUMED = 20;
	private static final int DEFAULT_TIMEOUT = 30;

	public static final String ID = "com.ibm.cfs.cloud.id";
	public static final String TYPE = "com.ibm.cfs.cloud.type.deployment";
	public static final String HOSTNAME = "com.ibm.cfs.cloud.hostname";
	public static final String USERNAME = "com.ibm.cfs.cloud.username";
	public static final String PASSWORD = "com.ibm.cfs.cloud.password";
	public static final String CLOUD_VERSION = "com.ibm.cfs.cloud.version";
	public static final String TENANT_NAME = "com.ibm.cfs.cloud.tenant.name";
    public static final String DOMAIN_NAME = "com.ibm.cfs.cloud.domain.name";
    public static final String SSL_ENABLED = "com.ibm.cfs.cloud.ssl.enabled";
    public static final String QPID_USERNAME = "com.ibm.cfs.cloud.qpid.username";
    public static final String QPID_PASSWORD = "com.ibm.cfs.cloud.qpid.password";
	public static final String DEFAULT_CLOUD_VERSION = "DefaultVersion";
    public static final String CLOUD_PORT = "com.ibm.cfs.cloud.port";
	public static final String MOCK = "com.ibm.cfs.cloud.mock";
	public static final String MOCK_TYPE = "com.ibm.cfs.cloud.mock.type";
	/**
	 * These two keys stay private because only the static getters below read them from the config
	 * file.
	 */
	private static final String REFRESH_INTERVAL = "com.ibm.cfs.cloud.refresh.interval";
	private static final String REFRESH_DELAY_TIME_ON_JMS_RESUMED = "com.ibm.cfs.cloud.jms.resume.refresh.delay";
	public static final String JMS_SSL_ENABLE = "com.ibm.cfs.cloud.events.ssl.enable";
	public static final String JMS_PORT = "com.ibm.cfs.cloud.events.port";
	public static final String TIMEOUT = "com.ibm.cfs.cloud.timeout";
	public static final String REGION = "com.ibm.cfs.cloud.region";

	public Integer getTimeout() {
		return timeout;
	}

	/**
	 * A null argument is ignored silently. A value below 1 is logged and ignored. Either way the
	 * previous timeout is kept: setTimeout(0) leaves the old value, while setTimeout(45) stores
	 * 45.
	 */
	public void setTimeout(Integer timeout) {
        if (timeout == null) {
            return;
        }
        if (timeout < 1) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloudconfiguration.invalid.timeout.ignore",
                            new Object[] {timeout}));
			return;
		}
		this.timeout = timeout;
	}

	@Override
	public String getName() {
		return toString();
	}

	@Override
	public String getResourceType() {
		return ResourceType.CLOUD.toString();
	}

	/**
	 * Get the default value for the cloud configuration timeout.
	 *
	 * @return The value seen in the properties file, or the default timeout if
	 *         no value is seen, the value is unparseable or negative.
	 */
	public static int getDefaultTimeout() {
		// Reads the config file on every call. A missing key gives 30. "abc" fails to parse and
		// leaves the -1 sentinel, giving 30. "-5" logs a warning and gives 30. "0" is returned as
		// 0.
		String timeoutString = ConfigFileManager.getInstance().cloudConfig().getProperty(TIMEOUT);
		if (timeoutString == null) {
			return DEFAULT_TIMEOUT;
		}
		// The -1 sentinel makes the final line fall back to the default whenever parsing fails.
		int timeout = -1;
		try {
			timeout = Integer.parseInt(timeoutString.trim());
			if (timeout < 0) {
                Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloudconfiguration.invalid.timeout.use.default",
                                new Object[] {timeout, DEFAULT_TIMEOUT}));
			}
		} catch (Exception e) {
			Log.getInstance().fine("Unable to parse value of cloud property '" + TIMEOUT + "', using default of " + DEFAULT_TIMEOUT + ".");
		}
		return timeout >= 0 ? timeout : DEFAULT_TIMEOUT;
	}

	public CloudState getState() {
		return state;
	}

	public void setState(CloudState state) {
		this.state = state;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setRefreshInterval(int refresh) {
		// Routes through the String overload so a negative int gets the same warning and default.
		setRefreshInterval(new StringBuilder().append(refresh).toString());
	}

	/**
	 * null gives the default with no log. " 15 " gives 15 after trimming. "x" logs at fine level
	 * and gives 30. "-3" logs a warning and gives 30. A non-null value is always stored, so
	 * getRefreshIntervalOrDefault never replaces it later.
	 */
	public void setRefreshInterval(String refresh) {
		int refreshSec = -1;
		if (refresh != null) {
			try {
				refreshSec = Integer.parseInt(refresh.trim());
				if (refreshSec < 0) {
                    Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloudconfiguration.cannot.use.refresh.interval",
                                    new Object[] {refreshSec, DEFAULT_REFRESH_INTERVAL}));
				}
			} catch (Exception e) {
                Log.getInstance().fine("Unable to parse cloud property" + REFRESH_INTERVAL + "', using default of " +
                                DEFAULT_REFRESH_INTERVAL + ".");
			}
		}
		this.refreshInterval = ((refreshSec >= 0) ? (refreshSec) : (DEFAULT_REFRESH_INTERVAL));
	}

	public int getRefreshIntervalOrDefault() {
		// Writes the default into the field on first use when no interval was ever set, so this
		// getter can change state.
		if (refreshInterval == null) {
			refreshInterval = DEFAULT_REFRESH_INTERVAL;
		}
		return refreshInterval;
	}

	/**
	 * Get the refresh interval for the cloud configuration.
	 *
	 * @return The refresh interval for the cloud configuration.
	 */
	public static int getRefreshInterval() {
		// Applies the same parsing rules as the instance setter, but reads the config file on each
		// call and stores nothing. Its result is independent of any instance's interval.
		String refresh = ConfigFileManager.getInstance().cloudConfig().getProperty(REFRESH_INTERVAL);
		int refreshSec = -1;
		if (refresh != null) {
			try {
				refreshSec = Integer.parseInt(refresh.trim());
				if (refreshSec < 0) {
                    Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloudconfiguration.cannot.use.refresh.interval",
                                    new Object[] {refreshSec, DEFAULT_REFRESH_INTERVAL}));
				}
			} catch (Exception e) {
                Log.getInstance().fine("Unable to parse cloud propertycom.ibm.cfs.cloud.refresh.interval', using default of " +
                                DEFAULT_REFRESH_INTERVAL + ".");
			}
		}
		return ((refreshSec >= 0) ? (refreshSec) : (DEFAULT_REFRESH_INTERVAL));
	}

	/**
	 * No range check is applied here, so a negative value that parses, such as "-4", is returned
	 * as is. Only a missing or unparsable value gives 20.
	 */
	public static int getRefreshDelayTimeOnJMSResumed() {
		String delay = ConfigFileManager.getInstance().cloudConfig().getProperty(REFRESH_DELAY_TIME_ON_JMS_RESUMED);
		if (delay != null) {
			try {
				return Integer.parseInt(delay.trim());
			} catch (Exception e) {
				Log.getInstance().fine("Unable to parse cloud propertycom.ibm.cfs.cloud.jms.resume.refresh.delay', using default of " +
                                DEFAULT_REFRESH_DELAY_TIME_ON_JMS_RESUMED + ".");
			}
		}
		return DEFAULT_REFRESH_DELAY_TIME_ON_JMS_RESUMED;
	}

	/**
	 * Each value comes from a JVM system property when one is set; only otherwise is it read from
	 * the given properties through Formatter.getTrimmedProperty. A system property value is taken
	 * exactly as set. Numeric and boolean values are trimmed again before parsing below.
	 */
	public static CloudConfiguration fromProperties(Properties defaultProperties) {
		CloudConfiguration configuration = new CloudConfiguration();
		String type = System.getProperty(TYPE, Formatter.getTrimmedProperty(defaultProperties, TYPE));
        String hostname = System.getProperty(HOSTNAME, Formatter.getTrimmedProperty(defaultProperties, HOSTNAME));
        String username = System.getProperty(USERNAME, Formatter.getTrimmedProperty(defaultProperties, USERNAME));
        String password = System.getProperty(PASSWORD, Formatter.getTrimmedProperty(defaultProperties, PASSWORD));
        String tenantName = System.getProperty(TENANT_NAME, Formatter.getTrimmedProperty(defaultProperties, TENANT_NAME));
        String domainName = System.getProperty(DOMAIN_NAME, Formatter.getTrimmedProperty(defaultProperties, DOMAIN_NAME));
        String qpidUsername = System.getProperty(QPID_USERNAME, Formatter.getTrimmedProperty(defaultProperties, QPID_USERNAME));
        String qpidPassword = System.getProperty(QPID_PASSWORD, Formatter.getTrimmedProperty(defaultProperties, QPID_PASSWORD));
        String vmcVer = System.getProperty(CLOUD_VERSION, Formatter.getTrimmedProperty(defaultProperties, CLOUD_VERSION));
		String port = System.getProperty(CLOUD_PORT, Formatter.getTrimmedProperty(defaultProperties, CLOUD_PORT));
		String sslEnabled = System.getProperty(SSL_ENABLED, Formatter.getTrimmedProperty(defaultProperties, SSL_ENABLED));
		String mock = System.getProperty(MOCK, Formatter.getTrimmedProperty(defaultProperties, MOCK));
		String mockType = System.getProperty(MOCK_TYPE, Formatter.getTrimmedProperty(defaultProperties, MOCK_TYPE));
		String timeout = System.getProperty(TIMEOUT, Formatter.getTrimmedProperty(defaultProperties, TIMEOUT));
		String id = System.getProperty(ID, Formatter.getTrimmedProperty(defaultProperties, ID));
		String jmsSslEnable = System.getProperty(JMS_SSL_ENABLE, Formatter.getTrimmedProperty(defaultProperties, JMS_SSL_ENABLE));
		String jmsPort = System.getProperty(JMS_PORT, Formatter.getTrimmedProperty(defaultProperties, JMS_PORT));
		String region = System.getProperty(REGION, Formatter.getTrimmedProperty(defaultProperties, REGION));

		// A port that does not parse is logged and the port stays null.
		if (port != null) {
			try {
				configuration.setCloudPort(Integer.valueOf(port.trim()));
			} catch (Exception e) {
                Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloudconfiguration.unable.parse.port.use.default",
                                new Object[] {port}));
			}
		}
		if(sslEnabled != null){
			try{
				// Boolean.valueOf gives true only for "true" in any letter case; any other text
				// gives false.
				configuration.setSslEnabled( Boolean.valueOf( sslEnabled.trim()));
			}catch(Exception e){
                Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloudconfiguration.unable.parse.jms.sslenable.use.default",
                                new Object[] {jmsSslEnable}));
			}
		}
		if (timeout != null) {
			try {
				// After parsing, setTimeout still applies its own rule, so "0" is parsed but then
				// dropped.
				configuration.setTimeout(Integer.valueOf(timeout.trim()));
			} catch (Exception e) {
                Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloudconfiguration.invalid.timeout.ignore",
                                new Object[] {timeout}));
			}
		}
		
		if (jmsPort != null) {
			try {
				configuration.setJmsPort(Integer.valueOf(jmsPort.trim()));
			} catch (Exception e) {
                Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloudconfiguration.unable.parse.jms.port.use.default",
                                new Object[] {jmsPort}));
			}
		}
		if(jmsSslEnable != null){
			try{
				configuration.setJmsSslEnable( Boolean.valueOf( jmsSslEnable.trim()));
			}catch(Exception e){
                Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloudconfiguration.unable.parse.jms.sslenable.use.default",
                                new Object[] {jmsSslEnable}));
			}
		}


		configuration.setCloudType(type);
		configuration.setHostname(hostname);
		configuration.setUsername(username);
		configuration.setPassword(password);
		configuration.setVersion(vmcVer);
		configuration.setId(id);
		configuration.setTenantName(tenantName);
		configuration.setDomainName(domainName);
		configuration.setQpidUsername(qpidUsername);
		configuration.setQpidPassword(qpidPassword);
		configuration.setRegion(region);

		
		// parseBoolean(null) is false, so a missing mock key means no mock. The mock type is kept
		// only when mock is true.
		if (Boolean.parseBoolean(mock)) {
			configuration.setMock(true);
			configuration.setMockType(mockType);
		}else{
			configuration.setMock(false);
		}
		return configuration;
	}

	/**
	 * Writes only non-null values, as strings. Because isMock and isJmsSslEnable never return
	 * null, MOCK and JMS_SSL_ENABLE are always present, as "false" when unset. State, source,
	 * context, the sync flags and the refresh interval are not written.
	 */
	public static Properties toProperties(CloudConfiguration configuration) {
		Properties properties = new Properties();
        putIfNotNull(properties, HOSTNAME, configuration.getHostname());
        putIfNotNull(properties, USERNAME, configuration.getUsername());
        putIfNotNull(properties, PASSWORD, configuration.getPassword());
        putIfNotNull(properties, TENANT_NAME, configuration.getTenantName());
        putIfNotNull(properties, DOMAIN_NAME, configuration.getDomainName());
        putIfNotNull(properties, QPID_USERNAME, configuration.getQpidUsername());
        putIfNotNull(properties, QPID_PASSWORD, configuration.getQpidPassword());
        putIfNotNull(properties, CLOUD_VERSION, configuration.getVersion());
        putIfNotNull(properties, TYPE, configuration.getCloudType());
		putIfNotNull(properties, CLOUD_PORT, configuration.getCloudPort());
		putIfNotNull(properties, SSL_ENABLED, configuration.isSslEnabled());
		putIfNotNull(properties, MOCK, configuration.isMock());
		putIfNotNull(properties, MOCK_TYPE, configuration.getMockType());
		putIfNotNull(properties, HOSTNAME, configuration.getHostname());
		putIfNotNull(properties, TIMEOUT, configuration.getTimeout());
		putIfNotNull(properties, ID, configuration.getId());
		putIfNotNull(properties, JMS_PORT, configuration.getJmsPort());
		putIfNotNull(properties, JMS_SSL_ENABLE, configuration.isJmsSslEnable());
		putIfNotNull(properties, REGION, configuration.getRegion());
		
		return properties;
	}
	/**
	 * Properties is a Map<Object, Object>, so toProperties resolves to this overload.
	 */
	private static void putIfNotNull(Map<Object, Object> map, Object key, Object value) {
		if (value != null) {
			map.put(key, value.toString());
		}
	}

	/**
	 * Backed by a Hashtable, which rejects null values; the putIfNotNull check keeps absent fields
	 * out of the table.
	 */
	public static Dictionary<String, String> toDictionary(CloudConfiguration configuration) {
		Hashtable<String, String> properties = new Hashtable<String, String>();
        putIfNotNull(properties, HOSTNAME, configuration.getHostname());
        putIfNotNull(properties, USERNAME, configuration.getUsername());
        putIfNotNull(properties, PASSWORD, configuration.getPassword());
        putIfNotNull(properties, TENANT_NAME, configuration.getTenantName());
        putIfNotNull(properties, DOMAIN_NAME, configuration.getDomainName());
        putIfNotNull(properties, QPID_USERNAME, configuration.getQpidUsername());
        putIfNotNull(properties, QPID_PASSWORD, configuration.getQpidPassword());
        putIfNotNull(properties, CLOUD_VERSION, configuration.getVersion());
        putIfNotNull(properties, TYPE, configuration.getCloudType());
		putIfNotNull(properties, CLOUD_PORT, configuration.getCloudPort());
		putIfNotNull(properties, SSL_ENABLED, configuration.isSslEnabled());
		putIfNotNull(properties, MOCK, configuration.isMock());
		putIfNotNull(properties, MOCK_TYPE, configuration.getMockType());
		putIfNotNull(properties, TIMEOUT, configuration.getTimeout());
		putIfNotNull(properties, ID, configuration.getId());
		putIfNotNull(properties, JMS_PORT, configuration.getJmsPort());
		putIfNotNull(properties, JMS_SSL_ENABLE, configuration.isJmsSslEnable());
		
		return properties;
	}

	/**
	 * A null oldConfig returns newConfig itself rather than a copy. Otherwise each key takes the
	 * new value if non-null, else the old one, and fromProperties rebuilds the instance. As a
	 * result, set system properties override merged values. The id, state, source, context, sync
	 * flags and refresh interval are not taken from either input. Because isMock is never null,
	 * the new flag always wins: old mock true with new mock unset gives false.
	 */
	public static CloudConfiguration merge(CloudConfiguration newConfig, CloudConfiguration oldConfig) {
		if (oldConfig == null) {
			return newConfig;
		}
		Properties properties = new Properties();
        putIfNotNull(properties, HOSTNAME, newConfig.getHostname(), oldConfig.getHostname());
        putIfNotNull(properties, USERNAME, newConfig.getUsername(), oldConfig.getUsername());
        putIfNotNull(properties, PASSWORD, newConfig.getPassword(), oldConfig.getPassword());
        putIfNotNull(properties, TENANT_NAME, newConfig.getTenantName(), oldConfig.getTenantName());
        putIfNotNull(properties, DOMAIN_NAME, newConfig.getDomainName(), oldConfig.domainName);
        putIfNotNull(properties, QPID_USERNAME, newConfig.getQpidUsername(), oldConfig.getQpidUsername());
        putIfNotNull(properties, QPID_PASSWORD, newConfig.getQpidPassword(), oldConfig.getQpidPassword());
        putIfNotNull(properties, CLOUD_VERSION, newConfig.getVersion(), oldConfig.getVersion());
        putIfNotNull(properties, TYPE, newConfig.getCloudType(), oldConfig.getCloudType());
		putIfNotNull(properties, CLOUD_PORT, newConfig.getCloudPort(), oldConfig.getCloudPort());
		putIfNotNull(properties, SSL_ENABLED, newConfig.isSslEnabled(), oldConfig.isSslEnabled());
		putIfNotNull(properties, MOCK, newConfig.isMock(), oldConfig.isMock());
		putIfNotNull(properties, MOCK_TYPE, newConfig.getMockType(), oldConfig.getMockType());
		putIfNotNull(properties, TIMEOUT, newConfig.getTimeout(), oldConfig.getTimeout());
		putIfNotNull(properties, JMS_SSL_ENABLE, newConfig.isJmsSslEnable(), oldConfig.isJmsSslEnable());
		putIfNotNull(properties, JMS_PORT, newConfig.getJmsPort(), oldConfig.getJmsPort());
		putIfNotNull(properties, REGION, newConfig.getRegion(), oldConfig.getRegion());
		
		return fromProperties(properties);

	}

	/**
	 * Hashtable<String, String> matches this signature, so toDictionary resolves here.
	 */
	private static void putIfNotNull(Map<String, String> map, String key, Object value) {
		if (value != null) {
			map.put(key, value.toString());
		}
	}

	/**
	 * Falls back to the old value only when the new one is null. For example, new null and old
	 * "hostA" stores "hostA"; both null leaves the key absent.
	 */
	private static void putIfNotNull(Map<Object, Object> map, Object key, Object newValue, Object oldValue) {
		if (newValue != null) {
			map.put(key, newValue.toString());
			return;
		}
		if (oldValue != null) {
			map.put(key, oldValue.toString());
		}
	}

	/**
	 * Two entries with the same id are not duplicates of each other. Otherwise hostnames are
	 * compared ignoring case, and ports are compared as text with null treated as "". For example,
	 * "HostA" with no port matches "hosta" with no port. This instance's id must be non-null, or
	 * calling equals on it throws NullPointerException.
	 */
	public boolean isDuplicate(CloudConfiguration cloudConfiguration) {
		if(getId().equals(cloudConfiguration.getId())){
			return false;
		}
		String cloudConfigCloudPort = cloudConfiguration.getCloudPort() == null ? "" : cloudConfiguration.getCloudPort().toString();
		String localConfigCloudPort = getCloudPort() == null ? "" : getCloudPort().toString();
		String destinateHostname = cloudConfiguration.getHostname() == null ? "" : cloudConfiguration.getHostname();
		String localHostname = getHostname() == null ? "" : getHostname();
		if(destinateHostname.equalsIgnoreCase(localHostname) && cloudConfigCloudPort.equals(localConfigCloudPort)){
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CloudConfiguration other = (CloudConfiguration) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
