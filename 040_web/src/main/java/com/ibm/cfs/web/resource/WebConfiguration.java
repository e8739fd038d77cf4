/*
 * Loads web.properties once into a static Properties object shared through a lazily created
 * singleton. It answers pod settings from keys built as com.ibm.cfs.web.pods.<name><suffix>, for
 * example com.ibm.cfs.web.pods.cloudstatus.enabled. The getters fall back to a default when the
 * file yielded nothing or the key is absent.
 */
package com.ibm.cfs.web.resource;

import com.ibm.cfs.util.FileUtils;

import java.util.Properties;
import java.util.Set;

/**
 * Web configuration, read from the property file web.properties
 */
public class WebConfiguration {
	private static final String CONFIGFILE_NAME = "web.properties"; //$NON-NLS-1$
		
	public static final String KEY_PREFIX = "com.ibm.cfs.web"; //$NON-NLS-1$
	private static final String PODS = ".pods"; //$NON-NLS-1$
	
	// pods key words
	private static final String PODS_ORDER_KEY = ".order"; //$NON-NLS-1$
	private static final String POD_ENABLED_KEY = ".enabled"; //$NON-NLS-1$
	private static final String POD_CLOSED_KEY = ".closed"; //$NON-NLS-1$
	private static final String POD_REFRESH_INTERVAL_KEY = ".refresh.interval"; //$NON-NLS-1$

	private static WebConfiguration instance = null;
	private static Properties properties = null;
	
	
	/**
	 * A null Properties and an empty one are treated the same way; in both cases PodCollector
	 * falls back to its default pod order.
	 */
	public boolean isConfigFileInvalid() {
		if (properties == null || properties.isEmpty()) {
			return true;
		}
		return false;
	}

    private WebConfiguration() {
			properties = FileUtils.readPropertiesFile(CONFIGFILE_NAME);
    }
	
	/**
	 * The check and the creation both happen under the class lock, so concurrent first calls
	 * construct the object and read the file only once.
	 */
	public static WebConfiguration getInstance() {
		synchronized(WebConfiguration.class) {
			if (instance == null) {
				instance = new WebConfiguration();
			}
		}
		return instance;
	}
	
	public String getProperty(String key) {
		if (properties == null) {
			return null;
		}
		return properties.getProperty(key);
	}
	
	public Set<String> getStringKeys() {
		if (properties == null) {
			return null;
		}
		return properties.stringPropertyNames();
	}
	
	public String getProperty(String key, String defaultVal) {
		return this.getProperty(key) != null ? this.getProperty(key) : defaultVal;
	}
	
	
	/**
	 * Splits on commas without trimming, so "cloudstatus, recentevents" yields " recentevents"
	 * with a leading space; PodCollector trims and lower-cases each name.
	 */
	public String[] getOrderPodsName() {
		String podsOrderNames = this.getProperty(KEY_PREFIX + PODS + PODS_ORDER_KEY);
		if (podsOrderNames != null) {
			String[] podsOrderNamesArray = podsOrderNames.split(",");	//$NON-NLS-1$
			return podsOrderNamesArray;
		}
		return null;
	}
	
	public boolean getPodEnabled(String podName) {
		// A missing key defaults to "true". parseBoolean accepts only "true", ignoring case, so
		// any other value disables the pod.
		String enabled = getProperty(KEY_PREFIX + PODS + "." + podName.toLowerCase() + POD_ENABLED_KEY, "true"); //$NON-NLS-2$
		return Boolean.parseBoolean(enabled);
	}
	
	public boolean getPodClosed(String podName) {
		// There is no default here, so a missing key parses as false and the pod starts open.
		String closed = getProperty(KEY_PREFIX + PODS + "." + podName.toLowerCase() + POD_CLOSED_KEY);
		return Boolean.parseBoolean(closed);
	}
	
	/**
	 * Returns the configured number with a floor of 1. For example, "0" or "-5" gives 1, while a
	 * missing or unparsable value gives 30.
	 */
	public int getPodRefreshInterval(String podName) {
		String refreshInterval = getProperty(KEY_PREFIX + PODS + "." + podName.toLowerCase() + POD_REFRESH_INTERVAL_KEY, "30"); //$NON-NLS-2$
		int refreshTime = 30;
		
		try {
			refreshTime = Integer.parseInt(refreshInterval);
			// values below 1 are raised to 1
			if (refreshTime < 1) {
				refreshTime = 1;
			}
		} catch (NumberFormatException e) {

		}
		
		return refreshTime;
	}
}
