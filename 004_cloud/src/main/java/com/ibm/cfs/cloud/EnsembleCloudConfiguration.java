package com.ibm.cfs.cloud;

import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.util.Formatter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A Configuration of an Ensemble Cloud some host properties plus common settings.
 */
public class EnsembleCloudConfiguration extends CloudConfiguration {

	/**
	 * Hosts linked to this cloud, keyed by host name.
	 */
	private Map<String, EnsembleHost> hosts = new HashMap<String, EnsembleHost>();

	/**
	 * host defined in system properties
	 */
	public final static String HOST_PATTERN = "com.ibm.cfs.cloud.host";

	/**
	 * image path defined in system properties
	 */
	public final static String IMAGE_PATH_PATTERN = "com.ibm.cfs.cloud.imagepath";

	/**
	 * local cache path defined in system properties
	 */
	public final static String VS_CACHE_PATH_PATTERN = "com.ibm.cfs.cloud.vscache";

	/**
	 * path of image on cfs server.
	 */
	private String imagePath;

	/**
	 * path of virtual server cache on cfs server.
	 */
	private String vsCachePath;

	public String getImagePath() {
		return this.imagePath;
	}

	public void setImagePath(final String imagePath) {
		this.imagePath = imagePath;
	}

	public String getVsCachePath() {
		return this.vsCachePath;
	}

	public void setVsCachePath(final String vsCachePath) {
		this.vsCachePath = vsCachePath;
	}

	/**
	 * Adds a host, rejecting duplicate host names.
	 *
	 * @param host
	 */
	public void addHost(EnsembleHost host) {
		// Hosts are keyed by the trimmed host name, so " h1" and "h1 " count as the same host and
		// the second add throws. A null host name throws NullPointerException here.
		String ipAddress = host.getHostName().trim();
		if (this.hosts.containsKey(ipAddress)) {
			throw new IllegalArgumentException("Host name already exists.");
		}
		this.hosts.put(ipAddress, host);
	}

	/**
	 * Returns a live view of the map's values, in HashMap order rather than insertion order.
	 */
	public Collection<EnsembleHost> getHosts() {
		return this.hosts.values();
	}

	/**
	 *
	 * @param ipAddress
	 * @return the host registered under the given address
	 */
	public EnsembleHost getHostByIP(String ipAddress) {
		// The lookup key is trimmed to match the keys stored by addHost; a null argument throws
		// NullPointerException.
		return this.hosts.get(ipAddress.trim());
	}

	/**
	 * @return whether at least one host has a host name, user name and password set
	 */
	public boolean isComplete() {
		// True once any one host has a non-empty host name, user name and password, even if other
		// hosts are incomplete. No hosts gives false, and a value of only spaces counts as set.
		boolean CompleteFlag = false;
		if (!this.hosts.isEmpty()) {
			for (EnsembleHost host : hosts.values()) {
				if ((host.getHostName() != null) && (host.getUserName() != null) && (host.getPassWord() != null)
						&& !(host.getHostName().equals("")) && !(host.getUserName().equals(""))
						&& !(host.getPassWord().equals(""))) {
					CompleteFlag = true;
				}
			}
			return CompleteFlag;
		} else {
			return CompleteFlag;
		}
	}

	/**
	 *
	 * @param defaultProperties
	 * @return the Ensemble cloud configuration built from the properties
	 */
	public static EnsembleCloudConfiguration ensembleFromProperties(Properties defaultProperties) {

		// Start with a basic cloud configuration.
		CloudConfiguration basicCloudConfig = CloudConfiguration.fromProperties(defaultProperties);

		// Extend the basic configuration to support
		// the Ensemble-specific configuration settings.
		EnsembleCloudConfiguration ensembleCloudConfig = new EnsembleCloudConfiguration();
		// Copies the base settings one by one; any CloudConfiguration field not copied here stays
		// at its default in the result.
		ensembleCloudConfig.setCloudType(basicCloudConfig.getCloudType());
		ensembleCloudConfig.setMock(basicCloudConfig.isMock());
		ensembleCloudConfig.setMockType(basicCloudConfig.getMockType());
		ensembleCloudConfig.setContext(basicCloudConfig.getContext());
		ensembleCloudConfig.setId(basicCloudConfig.getId());
		ensembleCloudConfig.setRefreshInterval(basicCloudConfig.getRefreshIntervalOrDefault());
		ensembleCloudConfig.setSource(basicCloudConfig.getSource());
		ensembleCloudConfig.setState(basicCloudConfig.getState());
		ensembleCloudConfig.setUsername(basicCloudConfig.getUsername());
		ensembleCloudConfig.setHostname(basicCloudConfig.getHostname());
		String version = basicCloudConfig.getVersion();
		if ((version == null) || (version.trim().length() <= 0)) {
			// A null or blank version defaults to 1.0.0.0.
			ensembleCloudConfig.setVersion("1.0.0.0");
		} else {
			ensembleCloudConfig.setVersion(version);
		}

		// For each attribute within the configuration, extract each
		// Ensemble host.
		for (final Object keyObj : defaultProperties.keySet()) {
			// Keys are cast to String, so a non-String key in the Properties throws
			// ClassCastException.
			final String key = ((String) keyObj).trim();

			// Matches keys whose last dot directly follows the pattern, e.g.
			// "com.ibm.cfs.cloud.host.h1" (22 + 0 == 22). Its ".username" and ".password" keys
			// have a later dot, so they are not taken as hosts.
			if (key.indexOf(HOST_PATTERN) + HOST_PATTERN.length() == key.lastIndexOf(".")) {
				EnsembleHost host = new EnsembleHost();
				// A system property with the same key overrides the value in the Properties; the
				// same applies to the username and password keys.
				String ip = System.getProperty(key, Formatter.getTrimmedProperty(defaultProperties, key));
				host.setHostName(ip);

				String username = System.getProperty(key + ".username", Formatter.getTrimmedProperty(defaultProperties, key + ".username")); // $NON-NLS-1$
				host.setUserName(username);

				String password = System.getProperty(key + ".password", Formatter.getTrimmedProperty(defaultProperties, key + ".password")); // $NON-NLS-1$
				host.setPassWord(password);
				// Two host keys whose values trim to the same host name make addHost throw
				// IllegalArgumentException, which aborts the whole build.
				ensembleCloudConfig.addHost(host);
			}
		}

		//check whether has properties "com.ibm.cfs.cloud.imagepath"
		String imagePath = System.getProperty(IMAGE_PATH_PATTERN, Formatter.getTrimmedProperty(defaultProperties, IMAGE_PATH_PATTERN));
		// A missing image path (null) is accepted; only a value that is present but blank is
		// rejected.
		if (imagePath != null && imagePath.trim().length() == 0) {
			throw new IllegalArgumentException(ensembleCloudConfig.getId() + " hasn't identify the related images path");
		}
		ensembleCloudConfig.setImagePath(imagePath);

		//check whether has properties "com.ibm.cfs.cloud.vscache"
		String vsCachePath = System.getProperty(VS_CACHE_PATH_PATTERN, Formatter.getTrimmedProperty(defaultProperties, VS_CACHE_PATH_PATTERN));
		// The same rule as the image path: null is accepted, and only a blank value throws.
		if (vsCachePath != null && vsCachePath.trim().length() == 0) {
			throw new IllegalArgumentException(ensembleCloudConfig.getId() + " hasn't identify the related vs cache path");
		}
		ensembleCloudConfig.setVsCachePath(vsCachePath);

		return ensembleCloudConfig;
	}

	/**
	 *
	 * @param defaultProperties
	 * @return the Ensemble cloud configuration built from the properties
	 */
	public static CloudConfiguration fromProperties(Properties defaultProperties) {
		// Static, so it hides rather than overrides CloudConfiguration.fromProperties; a call made
		// through CloudConfiguration still builds the base type.
		return ensembleFromProperties(defaultProperties);
	}
}
