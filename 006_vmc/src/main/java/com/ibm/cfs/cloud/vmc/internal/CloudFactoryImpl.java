package com.ibm.cfs.cloud.vmc.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudFactory;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.director.base.client.DirectorClientService;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.director.metrics.client.LiveMetricsClientService;
import com.ibm.cfs.director.vmc.client.VMControlClientService;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class constitutes the cloud adaptor factory for a vmcontrol
 * environment.
 *
 */

public class CloudFactoryImpl implements CloudFactory
{
	/**
	 * limit the number of cloud instances.
	 */
	private final int MAX_CLOUDS_NUMBER = 10;

	/** Messages bundle */
	private final static LocalizedMessages MESSAGES = Messages.getInstance();

	/** The VMControl client */
	private VMControlClientService vmcontrolClientService;
	
	/** The Director client */
	private DirectorClientService directorClientService;
	
	/** The Metrics client */
	private LiveMetricsClientService liveMetricsClientService;

	/**
	 * Returns a {@link HashMap} filled with the cloud configuration properties
	 * @param config The cloud configuration
	 * @return A {@link HashMap} of name/value pairs build from the cloud configuration properties
	 */
	public static Map<String, Object> getCloudConfigurationMap(CloudConfiguration config)
	{
		// This method changes the given config: a mock hostname turns on mock mode and sets the
		// mock type. That must happen before isMock and getMockType are read below, or the map
		// would carry the old values.
		String cloudPassword 	= config.getPassword();
		Integer cloudPort 		= config.getCloudPort();
		String host 			= config.getHostname();
		if (VMControlCloud.isMockHostname(host)) {
			config.setMock(true);
			config.setMockType(VMControlCloud.parseMockType(host));
		}
		String cloudUser 		= config.getUsername();
		Integer timeout			= config.getTimeout();
		Boolean mock			= config.isMock();

		Map<String, Object> configMap = new HashMap<String, Object>();
		// mock, timeout and port are turned into strings by concatenation. A null Integer timeout
		// becomes the string "null", not a null value. The events port and SSL flag are stored
		// unconverted, and any value may be null.
		configMap.put("com.ibm.cfs.cloud.mock", mock + "");
		configMap.put("com.ibm.cfs.cloud.hostname", host);
		configMap.put("com.ibm.cfs.cloud.mock.type", config.getMockType());
		configMap.put("com.ibm.cfs.cloud.password", cloudPassword);
		configMap.put("com.ibm.cfs.cloud.timeout", timeout + "");
		configMap.put("com.ibm.cfs.cloud.username", cloudUser);
		configMap.put("com.ibm.cfs.cloud.version", config.getVersion());
		configMap.put("com.ibm.cfs.cloud.port", cloudPort + "");
		configMap.put("com.ibm.cfs.cloud.id", config.getId());
		configMap.put("com.ibm.cfs.cloud.events.port", config.getJmsPort());
		configMap.put("com.ibm.cfs.cloud.events.ssl.enable", config.isJmsSslEnable());
		
		return configMap;
	}

	/**
	 * Creates an instance of {@link Cloud} using the given cloud configuration
	 * @param config The cloud configuration
	 * @return The new {@link Cloud} instance, or null if no configuration is given
	 */
	@Override
	public Cloud newCloud(CloudConfiguration config) throws CloudException
	{
		// A null config gives null rather than an exception.
		if (config == null) return null;
		
		String vmcVersion = config.getVersion();
		Map<String, Object> configMap = getCloudConfigurationMap(config);
		

		// The three client services are set before activate, so the cloud is activated with
		// whatever this factory holds now. A service whose setter was never called is passed as
		// null.
		VMControlCloud vmcontrolCloud = new VMControlCloud();
		vmcontrolCloud.setVMControlService(vmcontrolClientService);
		vmcontrolCloud.setDirectorService(directorClientService);
		vmcontrolCloud.setLiveMetricsService(liveMetricsClientService);
				
		vmcontrolCloud.activate(configMap);		
		
		// log 'how' we're connecting to the cloud API
		Log.getInstance().info(MESSAGES.getString("log.info.cloudfactoryimpl.use.secure.vmcontrol", 
				new Object[] {vmcVersion, 
				BrandingInfo.getInstance().getVMControlName(),
				config.getHostname()}));

		return vmcontrolCloud;
	}
	
	/**
	 * Builds a fresh VMControlCloud that is never activated and uses it only to apply the trust
	 * flag. Building the map can also switch the config into mock mode.
	 */
	public void setCloudSecurityCertificateTrust(CloudConfiguration config, boolean trust) {
		Map<String, Object> configMap = getCloudConfigurationMap(config);

		VMControlCloud vmcontrolCloud = new VMControlCloud();
		vmcontrolCloud.setCertificateTrust(configMap, trust);
	}

	/**
	 * @see CloudFactory#getCloudSecurityCertificate(CloudConfiguration)
	 * 
	 * @return The {@link Certificate} of the cloud.
	 */
	@Override
	public Certificate getCloudSecurityCertificate(CloudConfiguration config) 
	{
		// A throwaway, unactivated cloud is enough here. It is given only the config map, not the
		// client services.
		Map<String, Object> configMap = getCloudConfigurationMap(config);

		VMControlCloud vmcontrolCloud = new VMControlCloud();

		return vmcontrolCloud.getCertificate(configMap);
	}
	
	/**
	 * @see CloudFactory#isCloudSecurityCertificateTrusted(CloudConfiguration)
	 * 
	 * @return <tt>true</tt> if the certificate is trusted.
	 */
	@Override
	public boolean isCloudSecurityCertificateTrusted(CloudConfiguration config) 
	{
		Map<String, Object> configMap = getCloudConfigurationMap(config);

		VMControlCloud vmcontrolCloud = new VMControlCloud();

		return vmcontrolCloud.isCertificateTrusted(configMap);
	}

	/**
	 * Sets the VMControl client REST client service
	 * @param vmcontrolClientService
	 */
	public void setVMControlClientService(VMControlClientService vmcontrolClientService)
	{
		this.vmcontrolClientService = vmcontrolClientService;
	}
	
	/**
	 * Sets the Director client REST client service
	 * @param directorClientService
	 */
	public void setDirectorClientService(DirectorClientService directorClientService)
	{
		this.directorClientService = directorClientService;
	}
	
	/**
	 * Sets the live metrics client REST client service
	 * @param liveMetricsClientService
	 */
	public void setLiveMetricsClientService(LiveMetricsClientService liveMetricsClientService)
	{
		this.liveMetricsClientService = liveMetricsClientService;
	}

	@Override
	public String getCloudType()
	{
		return "VMControl";
	}

	/*
	 * @see com.ibm.cfs.cloud.CloudFactory#getCloudVersions()
	 */
	@Override
	public List<String> getCloudVersions()
	{
		// supported versions of clouds
		List<String> versions = Arrays.asList("2.3.1.x", "2.4.1.x", "2.4.2.x", "2.4.3.x", "2.4.4.x");
		// Arrays.asList gives a fixed-size list, so callers cannot add or remove entries. A new
		// list is built on each call.
		return versions;
	}
	
	/**
	 * Maximum number of instances of {@link Cloud}.  
	 */
	@Override
	public int getMaxClouds()
	{
		return MAX_CLOUDS_NUMBER;
	}
}
