package com.ibm.cfs.openstack.client.notifications.internal;

import com.ibm.cfs.openstack.client.impl.internal.Log;

import java.io.File;
import java.util.logging.Logger;

/**
 * Settings for a notifications connection. Both passwords are kept as given, and toString prints
 * neither.
 */
public class NotificationsConnectionConfiguration {
    
    private String connectionUrl;
    private String exchangeName;
    private String topicName;
    private boolean sslEnabled;
    private File keystoreFile;
    private String keystorePassword;
    private String password;
    
    private static final Logger logger = Log.getInstance();
    
    /**
     * keystoreFile, keystorePassword and connectionUrl must be assigned before setSslEnabled,
     * which reads all three to rewrite the URL.
     */
    public NotificationsConnectionConfiguration(String connectionUrl, String exchangeName, String topicName, boolean sslEnabled, File keystoreFile, String keystorePassword, String password) {
        this.connectionUrl = connectionUrl;
        this.exchangeName = exchangeName;
        this.topicName = topicName;
        this.keystoreFile = keystoreFile;
        this.keystorePassword = keystorePassword;
        this.setSslEnabled(sslEnabled);
        this.password = password;
    }
    
    /**
     * Returns the value of 'connectionUrl'.
     * @return the connectionUrl
     */
    public String getConnectionUrl() {
        return connectionUrl;
    }
    
    /**
     * Sets the 'connectionUrl' to the specified value.
     * @param connectionUrl the connectionUrl to set
     */
    public void setConnectionUrl(String connectionUrl) {
        this.connectionUrl = connectionUrl;
    }
    
    /**
     * Returns the value of 'exchangeName'.
     * @return the exchangeName
     */
    public String getExchangeName() {
        return exchangeName;
    }
    
    /**
     * Sets the 'exchangeName' to the specified value.
     * @param exchangeName the exchangeName to set
     */
    public void setExchangeName(String exchangeName) {
        this.exchangeName = exchangeName;
    }
    
    /**
     * Returns the value of 'topicName'.
     * @return the topicName
     */
    public String getTopicName() {
        return topicName;
    }
    
    /**
     * Sets the 'topicName' to the specified value.
     * @param topicName the topicName to set
     */
    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
    
    public String getPassword() {
        return password;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[NotificationsConnectionConfiguration:\n");
        // Masked because, with SSL enabled, the URL holds the trust store password.
        buffer.append("connectionUrl: ***** \n");
        buffer.append(new StringBuilder("exchangeName:").append(getExchangeName()).append("\n").toString());
        buffer.append(new StringBuilder("topicName:").append(getTopicName()).append("]\n").toString());
        return buffer.toString();
    }

	public boolean isSslEnabled() {
		return sslEnabled;
	}

	/**
	 * With true, keystoreFile must be non-null and connectionUrl is rewritten at call time. A
	 * later setConnectionUrl replaces the URL without these options.
	 */
	public void setSslEnabled(boolean sslEnabled) {
		this.sslEnabled = sslEnabled;
		if(sslEnabled) {
			logger.fine("Build up the QPID SSL connection URL.");
			// Drop the closing quote of the broker list, add the SSL options, then close the option and the list again
			StringBuilder sb = new StringBuilder(connectionUrl);
			// Expects the URL to end with the quote that closes the broker list. For example,
			// "...brokerlist='B'" becomes
			// "...brokerlist='B?ssl='true'&trust_store='K'&trust_store_password='P''".
			sb.deleteCharAt(sb.length() - 1);
			sb.append("?ssl='true'&trust_store='");
			// Backslashes become forward slashes, so C:\k\t.jks gives C:/k/t.jks.
			sb.append(keystoreFile.getPath().replace('\\', '/'));
			sb.append("'&trust_store_password='");
			sb.append(keystorePassword);
			sb.append("'");
			sb.append("'");
			connectionUrl = sb.toString();
		}
	}
	
}
