/*
 * Carries the settings one client needs to reach and log in to a vCenter. Every field is final and
 * set once by a constructor; the four-argument form leaves both keystore fields null. Its equality
 * and hash code let it act as a lookup key, and its text form shows only user, host and port.
 */
package com.ibm.cfs.vmware.client;

import java.io.File;

/**
 * The connection settings of one vCenter client. Two configurations are equal when their host,
 * user, password and port are equal, so the keystore does not take part in finding a cached client.
 */
public class VMWareAPIClientConfiguration {

	private final String hostname;
	private final String userId;
	private final String password;
	/**
	 * Boxed, so a port may be left null; two null ports compare equal in equals.
	 */
	private final Integer port;
	private final File keystoreFile;
	private final String keystorePassword;

	public VMWareAPIClientConfiguration(String hostname, String userId, String password, Integer port) {
		this(hostname, userId, password, port, null, null);
	}

	public VMWareAPIClientConfiguration(String hostname, String userId, String password, Integer port,
			File keystoreFile, String keystorePassword) {
		this.hostname = hostname;
		this.userId = userId;
		this.password = password;
		this.port = port;
		this.keystoreFile = keystoreFile;
		this.keystorePassword = keystorePassword;
	}

	public String getHostname() {
		return hostname;
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	public Integer getPort() {
		return port;
	}

	public File getKeystoreFile() {
		return keystoreFile;
	}

	public String getKeystorePassword() {
		return keystorePassword;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof VMWareAPIClientConfiguration)) {
			return false;
		}
		VMWareAPIClientConfiguration c = (VMWareAPIClientConfiguration) o;
		// Objects.equals tolerates nulls, so two configurations that both lack a host still match;
		// keystore file and keystore password are ignored here.
		return java.util.Objects.equals(hostname, c.hostname) && java.util.Objects.equals(userId, c.userId)
				&& java.util.Objects.equals(password, c.password) && java.util.Objects.equals(port, c.port);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the four fields equals compares, keeping the equals and hashCode
		// contract; a field added to one must be added to the other.
		return java.util.Objects.hash(hostname, userId, password, port);
	}

	@Override
	public String toString() {
		// Password and keystore details stay out of the text; user "admin", host "vc1" and port
		// 443 print as VMWareAPIClientConfiguration[admin@vc1:443], and a null port prints "null".
		return "VMWareAPIClientConfiguration[" + userId + "@" + hostname + ":" + port + "]";
	}
}
