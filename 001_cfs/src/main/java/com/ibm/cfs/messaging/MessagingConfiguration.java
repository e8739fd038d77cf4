package com.ibm.cfs.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one message queue: the broker's host, port and credentials, whether SSL is used, the topic the
 * messages are published to, and properties special to the messaging system (e.g. the Qpid virtual host).
 */
public class MessagingConfiguration implements Cloneable {

	private String id;
	private String hostname;
	private Integer port;
	private String username;
	private String password;
	private boolean sslEnabled;
	private String topic;
	private Map<String, String> specialConfigurationProperties = new HashMap<String, String>();

	public MessagingConfiguration(String id, String hostname, Integer port, String username, String password,
			boolean sslEnabled, String topic) {
		this.id = id;
		this.hostname = hostname;
		this.port = port;
		this.username = username;
		this.password = password;
		this.sslEnabled = sslEnabled;
		this.topic = topic;
	}

	public String getId() {
		return id;
	}

	public String getHostname() {
		return hostname;
	}

	public Integer getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public boolean isSslEnabled() {
		return sslEnabled;
	}

	public String getTopic() {
		return topic;
	}

	public void addSpecialConfigurationProperty(String key, String value) {
		specialConfigurationProperties.put(key, value);
	}

	public String getSpecialConfigurationProperty(String key) {
		return specialConfigurationProperties.get(key);
	}

	@Override
	public MessagingConfiguration clone() {
		try {
			MessagingConfiguration copy = (MessagingConfiguration) super.clone();
			copy.specialConfigurationProperties = new HashMap<String, String>(specialConfigurationProperties);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The password is left out. */
	@Override
	public String toString() {
		return "MessagingConfiguration[id=" + id + ", host=" + hostname + ":" + port + ", user=" + username
				+ ", ssl=" + sslEnabled + ", topic=" + topic + ", " + specialConfigurationProperties + "]";
	}
}
