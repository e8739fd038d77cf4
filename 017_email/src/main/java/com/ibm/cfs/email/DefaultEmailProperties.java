package com.ibm.cfs.email;

import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Properties;

/**
 * Provides default properties that Email objects will use when needed.
 *
 */
class DefaultEmailProperties {
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final ProductInfo PRODUCT = ProductInfo.getInstance();
    /** Relay host property that must be present in a configuration properties file to enable email. */
    protected static final String RELAY_PROPERTY = "com.ibm.cfs.email.relay.host";
    /** Subject prefix property that may be present in a configuration properties file. */
    protected static final String SUBJECT_PREFIX_PROPERTY = "com.ibm.cfs.email.subject.prefix";
    /** Default from address that may be present in a configuration properties file. */
    protected static final String FROM_ADDRESS_PROPERTY = "com.ibm.cfs.email.from.address";
    /** Default from name that may be present in a configuration properties file. */
    protected static final String FROM_NAME_PROPERTY = "com.ibm.cfs.email.from.name";

    private static final String DEFAULT_NOTIFICATIONS_PROPERTY = "com.ibm.cfs.email.default.notifications";

    private static final String DEFAULT_FROM_NAME = PRODUCT.getShortname() + " Admin";
    private static final String DEFAULT_FROM_ADDRESS_DOMAIN = "localhost.com";

    /**
     * Declared after MESSAGES, PRODUCT and DEFAULT_FROM_NAME on purpose: creating the instance
     * runs initProperties, which reads them, so moving this line above them would make them null
     * during that run. The configuration is read once, when the class is first used.
     */
    private static DefaultEmailProperties instance = new DefaultEmailProperties();

    private Properties smtpProperties;
    private String subjectPrefix = ""; // Initialized as empty, so it won't break concatenations
    private String fromAddress;
    private String fromName;
    private String relayHost;
    /**
     * Stays true when the notifications property is absent or blank.
     */
    private boolean notifyByDefault = true;

    /**
     * Creates the singleton and loads the email settings from the configuration.
     */
    private DefaultEmailProperties() {
        initProperties();
    }

    /**
     * Returns the singleton instance of DefaultEmailProperties. Explicit instances are usually not
     * necessary, as Email objects will automatically populate themselves with default properties
     * upon creation. Explicit instances can be used to query state such as the default from address.
     */
    public static DefaultEmailProperties getInstance() {
        return instance;
    }

    /**
     * Indicates if the Email system has been properly configured in a properties file.
     */
    public boolean isComplete() {
        // subjectPrefix and fromAddress are never null once initProperties has run, so the result
        // follows relayHost alone.
        if (subjectPrefix != null && fromAddress != null && relayHost != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the relay host to be used for all emails. If this default has not been set, null is returned.
     */
    public String getRelayHost() {
        return relayHost;
    }

    /**
     * Returns the default subject prefix to use for all emails. If no prefix has been set, an empty
     * String is returned.
     */
    public String getSubjectPrefix() {
        return subjectPrefix;
    }

    /**
     * Returns the email address that will be used to populate the From: for all emails. If no
     * address has been configured, a built-in default address is returned.
     */
    public String getFromAddress() {
        return fromAddress;
    }

    /**
     * Returns the name that will be used to populate the From: for all emails. If no
     * name has been configured, a default based on the product short name is returned.
     */
    public String getFromName() {
        return fromName;
    }

    /**
     * Returns a Properties object that can be used in setting up an email session. The Properties
     * object is reused between calls, but should NOT be modified.
     */
    public Properties getSmtpProperties() {
        // Null when no relay host is configured; Email.isEnabled and Email.isComplete treat that
        // null as email being off.
        return smtpProperties;
    }
  
    /**
     * Returns if Email objects should notify by default.
     */
    public boolean notifyByDefault() {
      return notifyByDefault;
    }
    
    /**
     * Each getProperty call returns null for a missing or blank value, so blank entries fall back
     * exactly like missing ones. A null configuration leaves every setting at its default and
     * email disabled.
     */
    protected void initProperties() {      
        // Get the relay host
        Properties emailProperties = ConfigFileManager.getInstance().emailConfig();
        relayHost = getProperty(emailProperties, RELAY_PROPERTY);
        // Logged before trimming, so any surrounding whitespace from the file shows here.
        Log.getInstance().fine( "Setting email relay host to '" + relayHost + "'.");
        if (relayHost != null) {
            relayHost = relayHost.trim();
            // Created only when a relay host exists, so a null smtpProperties is the disabled
            // signal.
            smtpProperties = new Properties();
            smtpProperties.put("mail.smtp.host", relayHost);
        } else {
            // Missing the relay host prevents all email for this particular configuration
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.defaultemailproperties.no.relay.host",
                                                                  ProductInfo.getInstance().getShortname(),
                                                                  FileUtils.getCFSHome()));
        }

        // Setup the default from address
        fromAddress = getProperty(emailProperties, FROM_ADDRESS_PROPERTY);
        // A configured address is kept untrimmed and is not validated here; Email.setFrom rejects
        // it if Formatter finds it invalid.
        if (fromAddress == null) {
            // Fall back to a fixed default address so email doesn't break because of a missing field.
            fromAddress = initDefaultFromAddress();
        }
        Log.getInstance().fine( "Setting default email from address to '" + fromAddress + "'.");
        
        fromName = getProperty(emailProperties, FROM_NAME_PROPERTY);
        if (fromName == null) {
            fromName = DEFAULT_FROM_NAME;
        }
        Log.getInstance().fine( "Setting default email from name to '" + fromName + "'.");
        
        // Fetch the default subject prefix, if present. An undefined prefix is allowed.
        String prefix = getProperty(emailProperties, SUBJECT_PREFIX_PROPERTY);
        if (prefix != null) {
            // Stored as given, untrimmed, and placed in front of every new Email subject.
            subjectPrefix = prefix;
            Log.getInstance().fine( "Setting default email subject prefix to '" + subjectPrefix + "'.");
        }

        // Fetch if notifications are turned on by default
        String defaultNotifications = getProperty(emailProperties, DEFAULT_NOTIFICATIONS_PROPERTY);
        if (defaultNotifications != null) {
            // Only "true", in any letter case, enables; any other non-blank value such as "yes" or
            // "1" turns default notifications off.
            notifyByDefault = Boolean.parseBoolean(defaultNotifications.trim());
            Log.getInstance().fine( "Setting default email notifications to '" + notifyByDefault + "'.");
        }
    }

    protected String initDefaultFromAddress() {
      return "admin" + "@" + DEFAULT_FROM_ADDRESS_DOMAIN;
    }

    /**
     * Returns the raw value, untrimmed, or null when props is null or the value is missing or
     * whitespace only.
     */
    protected String getProperty(Properties props, String key) {
        if (props == null) {
            return null;
        }
        String val = props.getProperty(key);
        if (val == null || val.trim().length() == 0) {
            return null;
        }
        return val;
    }
}
