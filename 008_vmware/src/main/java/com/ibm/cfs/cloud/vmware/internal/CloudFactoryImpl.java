/*
 * Creates and caches VMWareCloud objects, each keyed by hostname, username, password and port.
 * newCloud flattens a CloudConfiguration into a string-keyed map, reuses or creates the cloud for
 * that key while holding a lock, hands it the shared API client service and activates it with the
 * map. The certificate methods build the same key, but when no cloud is cached for it they work
 * through a new VMWareCloud that is never stored. The cache and the client service are static, so
 * every factory instance shares them. newCloud passes whatever service was last set, which is null
 * before the setter has run.
 */
package com.ibm.cfs.cloud.vmware.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudFactory;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.vmware.client.VMWareAPIClientConfiguration;
import com.ibm.cfs.vmware.client.VMWareAPIClientService;

import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Creates the cloud implementation and the cloud implementation helps take the generic CFS Cloud API calls
 * and convert it to the needed VMware specific calls.
 */
public class CloudFactoryImpl implements CloudFactory {

	/**
	 * Only reported through getMaxClouds; nothing in this class compares it with the size of the
	 * cache.
	 */
	private final int MAX_CLOUDS_NUMBER = 10; 
	private static final String CLASS_NAME = CloudFactoryImpl.class.getName();
	private static VMWareAPIClientService vmwareService;
	private static Logger logger = Log.getInstance();
	/**
	 * Nothing in this class removes entries, so the cache gains one cloud for each distinct host,
	 * user, password and port combination passed to newCloud.
	 */
	private static Map<VMWareAPIClientConfiguration, VMWareCloud> vmwareCloudCache = new ConcurrentHashMap<VMWareAPIClientConfiguration, VMWareCloud>();
	
	/**
	 * Returns the map's live values view, so clouds added later also show up through it.
	 */
	public static Collection<VMWareCloud> getVMWareClouds() {
		return vmwareCloudCache.values();
	}
	
	/**
	 * Each field is put into the map as a string by concatenation, so a port of 443 becomes "443",
	 * and a null timeout or port becomes the text "null".
	 */
	private Map<String, Object> getCloudConfigurationMap(CloudConfiguration config) {
		String cloudPassword = config.getPassword();
		Integer cloudPort = config.getCloudPort();
		String host = config.getHostname();
		// This writes to the caller's config before isMock is read, so for a mock hostname the map
		// gets mock "true" and mock type "memory".
		if (VMWareCloud.isMockHostname(host)) {
			config.setMock(true); 
			config.setMockType("memory");
		}		
		String cloudUser = config.getUsername();
		String id = config.getId();
		Integer timeout = config.getTimeout();
		Boolean mock = config.isMock();
		Map<String,Object> configMap = new HashMap<String,Object>();
		configMap.put("com.ibm.cfs.cloud.mock", mock + "");
		configMap.put("com.ibm.cfs.cloud.hostname", host);
		configMap.put("com.ibm.cfs.cloud.mock.type", config.getMockType());
		configMap.put("com.ibm.cfs.cloud.password", cloudPassword);
		configMap.put("com.ibm.cfs.cloud.timeout", timeout + "");
		configMap.put("com.ibm.cfs.cloud.username", cloudUser);
		configMap.put("com.ibm.cfs.cloud.version", config.getVersion());
		configMap.put("com.ibm.cfs.cloud.port", cloudPort+"");
		configMap.put("com.ibm.cfs.cloud.id", id);	
		return configMap;
	}

	public Cloud newCloud(CloudConfiguration config) throws CloudException {
		logger.entering(CLASS_NAME, "newCloud", config);
		if (config == null) {
			logger.exiting(CLASS_NAME, "newCloud", null);
			return null;
		}
		Map<String,Object> configMap = getCloudConfigurationMap(config);
		VMWareAPIClientConfiguration clientConfig = new VMWareAPIClientConfiguration(config.getHostname(),
				config.getUsername(), config.getPassword(), config.getCloudPort());
		VMWareCloud vmwareCloud;
		// The lock makes the get and put one step, so two concurrent calls with the same key end
		// up sharing one cloud instead of each storing its own.
		synchronized (vmwareCloudCache) {
			vmwareCloud = vmwareCloudCache.get(clientConfig);
			if (vmwareCloud == null) {
				vmwareCloud = new VMWareCloud();
				vmwareCloudCache.put(clientConfig, vmwareCloud);
			}
		}
		// A cached cloud gets the service again and is activated again on every call. A later
		// config with the same key but a different timeout, version or mock setting therefore
		// re-activates the existing object with the new map.
		vmwareCloud.setVMWareAPIClientService(vmwareService);
		vmwareCloud.activate(configMap);
		logger.exiting(CLASS_NAME, "newCloud", vmwareCloud);
		return vmwareCloud;
	} 

	public void setCloudSecurityCertificateTrust(CloudConfiguration config, boolean trust) {
		Map<String,Object> configMap = getCloudConfigurationMap(config);
		VMWareAPIClientConfiguration clientConfig = new VMWareAPIClientConfiguration(config.getHostname(),
				config.getUsername(), config.getPassword(), config.getCloudPort());
		VMWareCloud vmwareCloud = vmwareCloudCache.get(clientConfig);
		if (vmwareCloud == null) {
			// This temporary cloud is not put into the cache, so setting trust never adds a cache
			// entry.
			vmwareCloud = new VMWareCloud();
		} 
		vmwareCloud.setCertificateTrust(configMap, trust);
	}

	public Certificate getCloudSecurityCertificate(CloudConfiguration config) {
		Map<String,Object> configMap = getCloudConfigurationMap(config);
		VMWareAPIClientConfiguration clientConfig = new VMWareAPIClientConfiguration(config.getHostname(),
				config.getUsername(), config.getPassword(), config.getCloudPort());
		VMWareCloud vmwareCloud = vmwareCloudCache.get(clientConfig);
		if (vmwareCloud == null) {
			vmwareCloud = new VMWareCloud();
		} 
		return vmwareCloud.getCertificate(configMap);
	}

	public boolean isCloudSecurityCertificateTrusted(CloudConfiguration config) {
		Map<String,Object> configMap = getCloudConfigurationMap(config);
		VMWareAPIClientConfiguration clientConfig = new VMWareAPIClientConfiguration(config.getHostname(),
				config.getUsername(), config.getPassword(), config.getCloudPort());
		VMWareCloud vmwareCloud = vmwareCloudCache.get(clientConfig);
		if (vmwareCloud == null) {
			vmwareCloud = new VMWareCloud();
		} 
		return vmwareCloud.isCertificateTrusted(configMap);
	}

	public String getCloudType() {
		return "VMware";
	}

	public List<String> getCloudVersions() {
		// No versions are listed; the list is always empty.
		return Arrays.asList(new String[]{});
	}

	public void setVMWareAPIClientService(VMWareAPIClientService vmwareService) {
		logger.entering(CLASS_NAME, "setVMWareAPIClientService",  vmwareService);
		// Written to the static field, so every factory instance and every later newCloud call
		// uses this service.
		CloudFactoryImpl.vmwareService = vmwareService;
		logger.exiting(CLASS_NAME, "setVMWareAPIClientService");
	}

	public int getMaxClouds() {
		return MAX_CLOUDS_NUMBER;
	}
}
