/*
 * Holds the connection settings for one cloud (host, credentials, port, version, type, mock flag,
 * timeout and JMS event settings) and converts them to and from property sets. fromProperties
 * reads each key first from JVM system properties and then from the given Properties, parsing
 * numbers and booleans into typed fields. toProperties and toDictionary write back only the
 * non-null fields as strings, and merge combines two configurations by building a Properties
 * object and passing it to fromProperties. Static helpers read the refresh interval, the refresh
 * delay and the timeout directly from the shared cloud configuration file, falling back to
 * built-in defaults when a value is absent or cannot be parsed. The nested CloudState enum records
 * connection status and resolves its display text through the localized message bundle.
 */
package com.ibm.cfs.cloud;

import com.ibm.cfs.cloud.internal.Log;
import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.ResourceType;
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
 * Basic credentials for accessing cloud.
 */
public class CloudConfiguration implements Resource {
    /**
     * Default cloud id.
     */
    public static final String DEFAULT_CLOUD_ID = "default";
    /**
     * Cloud type for VMware cloud.
     */
    public static final String VMWARE_CLOUD_TYPE = "VMware";
    /**
     * Defaults used when the configuration gives no usable value; the comments mark the interval
     * and the delay as seconds.
     */
    private static final int DEFAULT_REFRESH_INTERVAL = 30; // seconds
    private static final int DEFAULT_REFRESH_DELAY_TIME_ON_JMS_RESUMED = 20; // seconds
    /**
     * Evaluates to 600 and is used by getDefaultTimeout whenever the file value is missing,
     * unparsable or negative.
     */
    private static final int DEFAULT_TIMEOUT = 10 * 60;
    /**
     * Property keys shared by fromProperties, toProperties, toDictionary and merge; fromProperties
     * also looks each key up as a JVM system property, and that value takes precedence over the
     * one in the file.
     */
    public static final String ID = "com.ibm.cfs.cloud.id";
    public static final String TYPE = "com.ibm.cfs.cloud.type.deployment";
    public static final String HOSTNAME = "com.ibm.cfs.cloud.hostname";
    public static final String USERNAME = "com.ibm.cfs.cloud.username";
    public static final String PASSWORD = "com.ibm.cfs.cloud.password";
    public static final String CLOUD_VERSION = "com.ibm.cfs.cloud.version";
    public static final String CLOUD_PORT = "com.ibm.cfs.cloud.port";
    public static final String MOCK = "com.ibm.cfs.cloud.mock";
    public static final String MOCK_TYPE = "com.ibm.cfs.cloud.mock.type";
    /**
     * Private keys read only by the static helpers from the cloud configuration file;
     * fromProperties never reads them.
     */
    private static final String REFRESH_INTERVAL = "com.ibm.cfs.cloud.refresh.interval";
    private static final String REFRESH_DELAY_TIME_ON_JMS_RESUMED =
            "com.ibm.cfs.cloud.jms.resume.refresh.delay";
    public static final String JMS_SSL_ENABLE = "com.ibm.cfs.cloud.events.ssl.enable";
    public static final String JMS_PORT = "com.ibm.cfs.cloud.events.port";
    public static final String TIMEOUT = "com.ibm.cfs.cloud.timeout";

    /**
     * Connection status of a cloud as stored through setState; each constant's display text comes
     * from the message bundle rather than from its name.
     */
    public enum CloudState implements Localizable {
        NOT_CONFIGURED, // cloud not configured
        CONNECTING, //trying to connect
        OK, //cloud is reachable and OK
        ERROR, //something went wrong, read error message for more info
        OFFLINE, //config is ok but connection to cloud cannot be established
        UNREACHABLE;

        /**
         * {@inheritDoc}
         */
        public String toString() {
        	// Delegates with a null locale, so the text depends on how Messages treats a missing
        	// locale.
        	return toLocalizedString(null);
        }
        
        /**
         * {@inheritDoc}
         */
        public String toLocalizedString(Locale locale) {
        	// Builds the lookup key from the enum's simple class name and the constant name, e.g.
        	// OK gives the key CloudState.OK; renaming the enum or a constant changes the keys,
        	// and the bundle needs matching entries.
        	String key = this.getClass().getSimpleName() + "." + name();
            return Messages.getInstance().getString(locale, key);
        }
    }

    /**
     * Shared localized message source used for toString labels and for log warnings.
     */
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private String hostname;
    private String username;
    private String version;
    private Integer port;
    private Boolean mock;
    /**
     * Stored by fromProperties only when the mock flag parses as true; otherwise it stays null.
     */
    private String mockType; // TODO: What are the valid values?
    /**
     * Stays null unless setTimeout receives a value of at least 1; the static getDefaultTimeout is
     * separate and reads the file directly.
     */
    private Integer timeout;
    private String cloudType;
    /**
     * Runtime status that none of fromProperties, toProperties, toDictionary or merge touch; the
     * same holds for context, source and refreshInterval.
     */
    private CloudState state;
    private CFSContext context;
    private String source;
    private String id;
    private String password;
    /**
     * Filled by setRefreshInterval, or lazily by getRefreshIntervalOrDefault; null means it has
     * not been set yet.
     */
    private Integer refreshInterval;
    /**
     * Both JMS fields stay null unless fromProperties parses them, and toProperties and merge then
     * leave their keys out.
     */
    private Boolean jmsSslEnable;
    private Integer jmsPort;

    /**
     * @return the context
     */
    public CFSContext getContext() {
        return context;
    }

    /**
     * @param context the context to set
     */
    public void setContext(CFSContext context) {
        this.context = context;
    }

    public Boolean getJmsSslEnable() {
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
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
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

    /**
     * Complete means hostname, username and password are all non-null and non-empty;
     * whitespace-only values still pass, since nothing is trimmed here.
     */
    public boolean isComplete() {
        if ((getHostname() != null) && (getUsername() != null) && (getPassword() != null)
                           && !(getHostname().equals("")) && !(getUsername().equals(""))
                           && !(getPassword().equals(""))) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string for a complete configuration; otherwise it lists each missing field
     * through Formatter, e.g. a configuration with only a hostname lists username and then
     * password.
     */
    public String getMissingConfig() {
        if (isComplete()) {
            return "";
        }
        List<String> missing = new ArrayList<String>();
        if ((getHostname() == null) || (getHostname().equals(""))) {
            missing.add("hostname");
        }
        if ((getUsername() == null) || (getUsername().equals(""))) {
            missing.add("username");
        }
        if ((getPassword() == null) || (getPassword().equals(""))) {
            missing.add("password");
        }
        return Formatter.toStringOfCSVs(missing);
    }

    /**
     * Declared as Boolean but never returns null: an unset flag reads as false, so the property
     * writers and merge always see a value.
     */
    public Boolean isMock() {
        if (mock == null) { // default to false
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

    @Override
    public String toString() {
        // Null username, hostname or version are replaced by localized placeholders, while
        // cloudType is passed as it is; the port is appended as :port only when set, e.g. port 443
        // adds :443.
        String username =
                        getUsername() == null ? MESSAGES.getString("toString.cloudconfiguration.unknow.user") : getUsername();
        String hostname =
                        getHostname() == null ? MESSAGES.getString("toString.cloudconfiguration.unknow.host") : getHostname();
        String version = getVersion() == null ? MESSAGES.getString("default") : getVersion();
        return MESSAGES.getString("toString.cloudconfiguration.cloud.version", cloudType, version, username, hostname)
                                        + (getCloudPort() == null ? "" : ":" + getCloudPort());
    }

    /**
     * @return the timeout
     */
    public Integer getTimeout() {
        return timeout;
    }

    /**
     * @param timeout the timeout to set
     */
    public void setTimeout(Integer timeout) {
        // A null timeout leaves the current value untouched.
        if (timeout == null) {
            return;
        }
        // Zero and negative values are rejected with a warning and the previous timeout is kept,
        // so a bad value never clears a good one.
        if (timeout < 1) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloudconfiguration.invalid.timeout.ignore", timeout));
            return; // Do not set it
        }
        this.timeout = timeout;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.cfs.core.resources.Resource#getName()
     */
    @Override
    public String getName() {
        // The resource name is the localized toString text, so it changes with the message bundle
        // and with any field shown there.
        return toString();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.cfs.core.resources.Resource#getResourceType()
     */
    @Override
    public String getResourceType() {
        return ResourceType.CLOUD_CONFIG.toString();
    }

    /**
     * @return the default cloud timeout specified in the cloud configuration,
     *         if any. Otherwise, return the value DEFAULT_TIMEOUT
     */
    public static int getDefaultTimeout() {
    	// Reads the file value on every call; nothing is cached.
    	String timeoutString = ConfigFileManager.getInstance().cloudConfig().getProperty(TIMEOUT);
    	if (timeoutString == null) {
    		return DEFAULT_TIMEOUT;
    	}
    	// Starts at -1 so that a parse failure falls through to the default in the final return.
    	int timeout=-1;
    	try {
    		timeout = Integer.parseInt(timeoutString.trim());
    		// A negative value only logs a warning here, and the final check then swaps in the
    		// default; zero is accepted, unlike in setTimeout, which needs at least 1.
    		if (timeout < 0) {
    			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloudconfiguration.invalid.timeout.use.default",
                        timeout, DEFAULT_TIMEOUT));
    		}
    	}
    	catch (Exception ex) {
    		Log.getInstance().fine("Unable to parse value of cloud property '" +TIMEOUT+ "', using default of "+DEFAULT_TIMEOUT+".");
    	}
    	// Worked values: ' 45 ' gives 45, '-5' warns and gives 600, and 'abc' logs at fine level
    	// and gives 600.
    	return (timeout >= 0 ? timeout : DEFAULT_TIMEOUT);
    }    
    
    public CloudState getState() {
        return state;
    }

    public void setState(CloudState status) {
        this.state = status;
    }
    
    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }
    
    /**
     * @param source the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The refresh interval is set at config time and is configured in the cloud configuration.
     * @param refresh the refresh interval of the cloud stored in seconds.
     */
    public void setRefreshInterval(int refresh) {
        // Routes through the String overload so that ints get the same negative check, e.g. -3
        // logs a warning and stores 30.
        setRefreshInterval(refresh+"");
    }

    /**
     * The refresh interval is set at config time and is configured in the cloud configuration.
     * @param refresh the refresh interval of the cloud stored in seconds in string format
     */
    public void setRefreshInterval(String refresh) {
        // The sentinel -1 means no usable value, so a null argument, a parse error or a negative
        // number all end at the default of 30.
        int refreshSec = -1;
        if (refresh != null) {
            try {
                refreshSec = Integer.parseInt(refresh.trim());
                if (refreshSec < 0) {
                    Log.getInstance().warning(
                                    MESSAGES.getDetailedMessage("log.warning.cloudconfiguration.cannot.use.refresh.interval",
                                                                refreshSec, DEFAULT_REFRESH_INTERVAL));
                }
            }
            catch (Exception ex) {
                Log.getInstance()
                                .fine("Unable to parse cloud property" + REFRESH_INTERVAL + "', using default of " + DEFAULT_REFRESH_INTERVAL + ".");
            }
        }
        // Always leaves the field non-null.
        refreshInterval = (refreshSec >= 0 ? refreshSec : DEFAULT_REFRESH_INTERVAL);
    }

    /**
     * The refresh interval is set at config time and is configured in the cloud configuration.
     * @return the refresh interval in seconds
     */
    public int getRefreshIntervalOrDefault() {
        // Stores the default on the first read, so later reads return the same 30 even if no
        // setter was ever called.
        if (refreshInterval == null)
            refreshInterval = DEFAULT_REFRESH_INTERVAL;
        return refreshInterval;
    }

    /**
     * Returns the refresh interval specified in the cloud configuration, if any.
     * Otherwise, the default value DEFAULT_REFRESH_INTERVAL is returned.
     * @return the refresh interval in seconds
     */
    public static int getRefreshInterval() {
        // File-based counterpart of the instance setter: it ignores every instance field and reads
        // the cloud configuration again on each call.
        String refresh = ConfigFileManager.getInstance().cloudConfig().getProperty(REFRESH_INTERVAL);
        int refreshSec = -1;
        if (refresh != null) {
        	try {
        		refreshSec = Integer.parseInt(refresh.trim());
        		if (refreshSec < 0) {
        			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloudconfiguration.cannot.use.refresh.interval",
                            refreshSec, DEFAULT_REFRESH_INTERVAL));
        		}
        	}
        	catch (Exception ex) {
        		Log.getInstance().fine("Unable to parse cloud property" +REFRESH_INTERVAL+ "', using default of "+DEFAULT_REFRESH_INTERVAL+".");
        	}
        }
        return (refreshSec >= 0 ? refreshSec : DEFAULT_REFRESH_INTERVAL);
    }

    /**
     * Returns the value of property named {@value #REFRESH_DELAY_TIME_ON_JMS_RESUMED} in the cloud configuration, if any.
     * Otherwise, the default value DEFAULT_REFRESH_DELAY_TIME_ON_JMS_RESUMED is returned.
     * @return the delay time (in seconds) to sleep before refreshing
     */
    public static int getRefreshDelayTimeOnJMSResumed() {
        String delay = ConfigFileManager.getInstance().cloudConfig().getProperty(REFRESH_DELAY_TIME_ON_JMS_RESUMED);
        int delaySec = -1;
        if (delay != null) {
            try {
                // Any integer that parses is returned unchanged, zero and negatives included; only
                // a missing or unparsable value yields the default of 20.
                delaySec = Integer.parseInt(delay.trim());
                return delaySec;
            } catch (Exception ex) {
                Log.getInstance().fine("Unable to parse cloud property" +REFRESH_DELAY_TIME_ON_JMS_RESUMED+ "', using default of "+DEFAULT_REFRESH_DELAY_TIME_ON_JMS_RESUMED+".");
                return DEFAULT_REFRESH_DELAY_TIME_ON_JMS_RESUMED;
            }
        }
        return DEFAULT_REFRESH_DELAY_TIME_ON_JMS_RESUMED;
    }

    /**
     * Each value comes from the JVM system property of the same key when that is set, otherwise
     * from defaultProperties via Formatter.getTrimmedProperty; the system property wins even when
     * the file also has a value.
     */
    public static CloudConfiguration fromProperties(Properties defaultProperties) {
        CloudConfiguration configuration = new CloudConfiguration();
        String type = System.getProperty(CloudConfiguration.TYPE, Formatter.getTrimmedProperty(defaultProperties, CloudConfiguration.TYPE));
        String hostname =
                        System.getProperty(CloudConfiguration.HOSTNAME, Formatter.getTrimmedProperty(defaultProperties, CloudConfiguration.HOSTNAME));
        String username =
                        System.getProperty(CloudConfiguration.USERNAME, Formatter.getTrimmedProperty(defaultProperties, CloudConfiguration.USERNAME));
        String password =
                        System.getProperty(CloudConfiguration.PASSWORD, Formatter.getTrimmedProperty(defaultProperties, CloudConfiguration.PASSWORD));
        String vmcVer =
                        System.getProperty(CloudConfiguration.CLOUD_VERSION,
                                                        Formatter.getTrimmedProperty(defaultProperties, CloudConfiguration.CLOUD_VERSION));
        String port =
                        System.getProperty(CloudConfiguration.CLOUD_PORT,
                                                        Formatter.getTrimmedProperty(defaultProperties, CloudConfiguration.CLOUD_PORT));
        String mock =
                        System.getProperty(CloudConfiguration.MOCK, Formatter.getTrimmedProperty(defaultProperties, CloudConfiguration.MOCK));
        String mockType =
                        System.getProperty(CloudConfiguration.MOCK_TYPE, Formatter.getTrimmedProperty(defaultProperties, CloudConfiguration.MOCK_TYPE));
        String timeout =
                        System.getProperty(CloudConfiguration.TIMEOUT, Formatter.getTrimmedProperty(defaultProperties, CloudConfiguration.TIMEOUT));
        String id = System.getProperty(CloudConfiguration.ID, Formatter.getTrimmedProperty(defaultProperties, CloudConfiguration.ID));
        String jmsSslEnable =
                        System.getProperty(CloudConfiguration.JMS_SSL_ENABLE,
                                                        Formatter.getTrimmedProperty(defaultProperties, CloudConfiguration.JMS_SSL_ENABLE));
        String jmsPort =
                        System.getProperty(CloudConfiguration.JMS_PORT, Formatter.getTrimmedProperty(defaultProperties, CloudConfiguration.JMS_PORT));

        // Numeric fields are parsed only when present; a bad value logs a warning and leaves that
        // field null rather than failing the whole load.
        if (port != null) {
            try {
                // trim is applied here because a value from a system property does not pass
                // through getTrimmedProperty.
                configuration.setCloudPort(Integer.valueOf(port.trim()));
            }
            catch (Exception ex) {
                Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloudconfiguration.unable.parse.port.use.default", port));
            }
        }
        if (timeout != null) {
            try {
                // Parsed timeouts still go through setTimeout, so 0 and negatives are dropped
                // there with a warning of their own.
                configuration.setTimeout(Integer.valueOf(timeout.trim()));
            }
            catch (Exception ex) {
                Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloudconfiguration.invalid.timeout.ignore", timeout));
            }
        }
        if (jmsPort != null) {
            try {
                configuration.setJmsPort(Integer.valueOf(jmsPort.trim()));
            }
            catch (Exception ex) {
                Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloudconfiguration.unable.parse.jms.port.use.default", jmsPort));
            }
        }
        if (jmsSslEnable != null) {
            try {
                // Boolean.valueOf turns anything other than a case-insensitive true into false.
                configuration.setJmsSslEnable(Boolean.valueOf(jmsSslEnable.trim()));
            }
            catch (Exception ex) {
                Log.getInstance().warning(
                                MESSAGES.getDetailedMessage("log.warning.cloudconfiguration.unable.parse.jms.sslenable.use.default", jmsSslEnable));
            }
        }

        // String fields are copied without checks; missing ones stay null and show up later
        // through isComplete and getMissingConfig.
        configuration.setCloudType(type);
        configuration.setHostname(hostname);
        configuration.setUsername(username);
        configuration.setPassword(password);
        configuration.setVersion(vmcVer);
        configuration.setId(id);
        // parseBoolean treats null and any text other than true as false, and mockType is kept
        // only for mock configurations, so a mock type given without mock=true is dropped.
        if (Boolean.parseBoolean(mock)) {
            configuration.setMock(true);
            configuration.setMockType(mockType);
        }
        else {
            configuration.setMock(false);
        }

        return configuration;
    }

    /**
     * Writes each non-null field in string form; fields left null are simply absent, so
     * fromProperties on the result restores them as null, and mock always appears because isMock
     * never returns null.
     */
    public static Properties toProperties(CloudConfiguration configuration) {
        Properties properties = new Properties();
        putIfNotNull(properties, CloudConfiguration.HOSTNAME, configuration.getHostname());
        putIfNotNull(properties, CloudConfiguration.USERNAME, configuration.getUsername());
        putIfNotNull(properties, CloudConfiguration.PASSWORD, configuration.getPassword());
        putIfNotNull(properties, CloudConfiguration.CLOUD_VERSION, configuration.getVersion());
        putIfNotNull(properties, CloudConfiguration.TYPE, configuration.getCloudType());
        putIfNotNull(properties, CloudConfiguration.CLOUD_PORT, configuration.getCloudPort());
        putIfNotNull(properties, CloudConfiguration.MOCK, configuration.isMock());
        putIfNotNull(properties, CloudConfiguration.MOCK_TYPE, configuration.getMockType());
        putIfNotNull(properties, CloudConfiguration.HOSTNAME, configuration.getHostname());
        putIfNotNull(properties, CloudConfiguration.TIMEOUT, configuration.getTimeout());
        putIfNotNull(properties, CloudConfiguration.ID, configuration.getId());
        putIfNotNull(properties, CloudConfiguration.JMS_PORT, configuration.getJmsPort());
        putIfNotNull(properties, CloudConfiguration.JMS_SSL_ENABLE, configuration.getJmsSslEnable());
        return properties;
    }

    /**
     * Chosen for Properties, which is a Map<Object, Object>; generic invariance keeps it from
     * matching the Hashtable<String, String> in toDictionary.
     */
    private static void putIfNotNull(Map<Object, Object> map, Object key, Object value) {
        if (value != null) {
            map.put(key, value.toString());
        }
    }
    
    /**
     * Takes the same fields as toProperties but fills a Hashtable, which rejects null values, so
     * the null check in putIfNotNull is required here.
     */
    public static Dictionary<String, String> toDictionary(CloudConfiguration configuration) {
        Hashtable<String, String> properties = new Hashtable<String, String>();
        putIfNotNull(properties, CloudConfiguration.HOSTNAME, configuration.getHostname());
        putIfNotNull(properties, CloudConfiguration.USERNAME, configuration.getUsername());
        putIfNotNull(properties, CloudConfiguration.PASSWORD, configuration.getPassword());
        putIfNotNull(properties, CloudConfiguration.CLOUD_VERSION, configuration.getVersion());
        putIfNotNull(properties, CloudConfiguration.TYPE, configuration.getCloudType());
        putIfNotNull(properties, CloudConfiguration.CLOUD_PORT, configuration.getCloudPort());
        putIfNotNull(properties, CloudConfiguration.MOCK, configuration.isMock());
        putIfNotNull(properties, CloudConfiguration.MOCK_TYPE, configuration.getMockType());
        putIfNotNull(properties, CloudConfiguration.TIMEOUT, configuration.getTimeout());
        putIfNotNull(properties, CloudConfiguration.ID, configuration.getId());
        putIfNotNull(properties, CloudConfiguration.JMS_PORT, configuration.getJmsPort());
        putIfNotNull(properties, CloudConfiguration.JMS_SSL_ENABLE, configuration.getJmsSslEnable());
        return properties;
    }

    /**
     * Builds a configuration from the values of newConfig, falling back to
     * oldConfig for each value that newConfig does not set.
     */
    public static CloudConfiguration merge(CloudConfiguration newConfig, CloudConfiguration oldConfig) {
        // Values from newConfig win field by field, and the merged Properties then go through
        // fromProperties, so numbers are parsed again and system properties can still override
        // them; because isMock never returns null, the new configuration's mock flag always wins,
        // even when it was never set.
        Properties properties = new Properties();
        putIfNotNull(properties, CloudConfiguration.HOSTNAME, newConfig.getHostname(), oldConfig.getHostname());
        putIfNotNull(properties, CloudConfiguration.USERNAME, newConfig.getUsername(), oldConfig.getUsername());
        putIfNotNull(properties, CloudConfiguration.PASSWORD, newConfig.getPassword(), oldConfig.getPassword());
        putIfNotNull(properties, CloudConfiguration.CLOUD_VERSION, newConfig.getVersion(), oldConfig.getVersion());
        putIfNotNull(properties, CloudConfiguration.TYPE, newConfig.getCloudType(), oldConfig.getCloudType());
        putIfNotNull(properties, CloudConfiguration.CLOUD_PORT, newConfig.getCloudPort(), oldConfig.getCloudPort());
        putIfNotNull(properties, CloudConfiguration.MOCK, newConfig.isMock(), oldConfig.isMock());
        putIfNotNull(properties, CloudConfiguration.MOCK_TYPE, newConfig.getMockType(), oldConfig.getMockType());
        putIfNotNull(properties, CloudConfiguration.TIMEOUT, newConfig.getTimeout(), oldConfig.getTimeout());
        putIfNotNull(properties, CloudConfiguration.JMS_SSL_ENABLE, newConfig.getJmsSslEnable(), oldConfig.getJmsSslEnable());
        putIfNotNull(properties, CloudConfiguration.JMS_PORT, newConfig.getJmsPort(), oldConfig.getJmsPort());
        return fromProperties(properties);
    }

    /**
     * Used by toDictionary; the String-typed map only changes which overload is chosen, and the
     * body matches the Object version.
     */
    private static void putIfNotNull(Map<String, String> map, String key, Object value) {
        if (value != null) {
            map.put(key, value.toString());
        }
    }
    
    /**
     * Writes value1 when it is present, else value2, else nothing; e.g. a new port of null and an
     * old port of 8080 store 8080.
     */
    private static void putIfNotNull(Map<Object, Object> map, Object key, Object value1, Object value2) {
        if (value1 != null) {
            map.put(key, value1.toString());
        }
        else if (value2 != null) {
        	map.put(key, value2.toString());
        }
    }
}
