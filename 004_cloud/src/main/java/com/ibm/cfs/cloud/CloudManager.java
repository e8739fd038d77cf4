package com.ibm.cfs.cloud;

import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.IaasGateway;
import com.ibm.cfs.core.resources.Keypair;

import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

/**
 * Holds the configured clouds and cloud groups, the deployment cloud, certificate trust settings
 * and the IaaS gateway.
 */
public interface CloudManager {
	/**
	 * No-argument form; getDeploymentCloud(String) selects one by id.
	 */
	Cloud getDeploymentCloud();

	/**
	 * Returns nothing; the outcome is read afterwards from getDeploymentCloudLastPingResults, so
	 * the ping has to run first.
	 */
	void pingDeploymentCloud();

	PingResults getDeploymentCloudLastPingResults();

	/**
	 *
	 * @return the cloud configuration
	 */
	CloudConfiguration getCloudConfiguration();


	/**
	 * Returns list of configured clouds.
	 *
	 * @return list of configured clouds.
	 */
	List<CloudConfiguration> getCloudConfigurations();

	/**
	 * Returns list of configured clouds groups.
	 *
	 * @return list of configured clouds groups.
	 */
	List<CloudGroup> getCloudGroups();

	/**
	 *
	 * @return the available cloud types available and the version available
	 */
	Map<String, List<String>> getAvailableCloudTypes();

	/**
	 * test a cloud
	 * @param configuration
	 * @return PingResults
	 */
	PingResults testCloud(CloudConfiguration configuration);

	void reset();

	/**
	 * return the Certificate associated with the cloud
	 * @return the Certificate for this cloud (or null if one doesn't exist).
	 */
	public Certificate getCloudCertificate(CloudConfiguration cloudConfig);

	/**
	 * Returns whether the cloud's certificate has been trusted.
	 *
	 * @return whether the cloud's certificate has been trusted
	 */
	public boolean isCloudCertificateTrusted(CloudConfiguration cloudConfig);

	/**
	 * Trust the Certificate of the cloud.  Updates the cloud's CloudConfiguration
	 * settings to remember whether the certificate has been trusted.
	 *
	 * @param inCloudConfiguration - the configuration of the cloud
	 * @param trusted - whether the certificate is trusted
	 * @param persist - whether to persist this to the hard drive
	 */
	void setCloudCertificateTrust(CloudConfiguration inCloudConfiguration, boolean trusted, boolean persist);


	/**
	 *
	 * @param cloudGroup
	 */
	void addDeploymentCloud(CloudGroup cloudGroup);


	/**
	 *
	 * @param cloudGroup
	 */
	void initDeploymentCloud(CloudGroup cloudGroup);

	/**
	 *
	 * @param cloudGroup
	 */
	void configureDeploymentCloud(CloudGroup cloudGroup);

	/**
	 *
	 * @param id
	 */
	Cloud getDeploymentCloud(String id);

	/**
	 *
	 * @param cloudGroup
	 */
	void removeCloud(CloudGroup cloudGroup);

	/**
	 * Remove a cloud configuration.
	 * Note that the configuration has been already removed from the UMO, just clean-up the rest
	 */
	void cloudRemoved(CloudGroup cloudGroupToDelete);

	/**
	 * Add a cloud's configuration to server after persist in file.
	 */
	public void addCloudGroupConfiguration(CloudGroup cloudGroup);

	/**
	 * Returns list of keypairs of the cloud.
	 *
	 * @return list of keypairs.
	 */
	List<Keypair> getCloudKeypairs(String id);

	/**
	 * check cloud name whether can support network configuration.
	 * @param type: cloud name.
	 * @return yes to support, otherwise not.
	 */
	boolean isNetworkConfigurationSupported(String type);

	/**
	 * get max cloud count by cloud type
	 */
	int getMaxCloudsByType(String cloudType);
	
	/**
	 * Asynchronous form of syncInitIaasGateWayCloud. It can return before the gateway is
	 * initialized, so use the sync form when getIaasGateway must be ready on return.
	 */
	void asyncInitIaasGateWayCloud();
	
	void syncInitIaasGateWayCloud();
	
	IaasGateway getIaasGateway();
	
	/**
	 * Overload of getCloudGroups that takes a cloud group id; it still returns a list, not a
	 * single group.
	 */
	List<CloudGroup> getCloudGroups(String cloudGroupId);
}
