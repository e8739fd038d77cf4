/*
 * Builds the cleanup chain run after a deployment attempt. At construction it fetches the IP pools
 * and network patterns once, then registers five steps in order: back up network settings, return
 * IP addresses to the pools, reset the network configuration, clear the backup and remove the
 * virtual server. The steps that take the pools and patterns all share the same fetched objects.
 */
package com.ibm.cfs.services.cloud.processors.common;

import com.ibm.cfs.app.services.ServiceProxy;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.services.cloud.ds.internal.DSIPPoolProxy;
import com.ibm.cfs.services.cloud.ds.internal.DSNetworkPatternsProxy;
import com.ibm.cfs.services.cloud.steps.common.IPAddressReleaser;
import com.ibm.cfs.services.cloud.steps.common.NetworkConfigurationBackup;
import com.ibm.cfs.services.cloud.steps.common.NetworkConfigurationBackupResetter;
import com.ibm.cfs.services.cloud.steps.common.NetworkConfigurationResetter;
import com.ibm.cfs.services.cloud.steps.common.VirtualServerRemover;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.List;

public class DefaultDeploymentAttemptProcessor extends AbstractProcessor {

	/**
	 * Java runs field initializers before the constructor body, so this proxy is ready when the
	 * constructor reads the pool list through it.
	 */
	private ServiceProxy<List<NetworkConfiguration>> ipPoolsProxy = new DSIPPoolProxy();
	
	public DefaultDeploymentAttemptProcessor() {
		
		List<NetworkConfiguration> ipPools = ipPoolsProxy.getService();
		NetworkPatterns networkPatterns = DSNetworkPatternsProxy.getNetworkPatterns();

		// 0- Backup possible network settings
		this.addProcessingStep(new NetworkConfigurationBackup(networkPatterns));

		// 1- Release IP addresses to the IP pool
		this.addProcessingStep(new IPAddressReleaser(ipPools, networkPatterns));

		// 2- Reset network configurations
		this.addProcessingStep(new NetworkConfigurationResetter(false, true, networkPatterns, ipPools));
		
		// 3- Remove backuped settings
		this.addProcessingStep(new NetworkConfigurationBackupResetter());
		
		// 4- Remove virtual server
		this.addProcessingStep(new VirtualServerRemover());

	}

}
