/*
 * Builds the cleanup chain for a duplicated deployment. It reads the IP pools and network patterns
 * once at construction and registers three steps: reset network settings, drop the backup and
 * remove the virtual server. Unlike the attempt and failure processors, it releases no IP
 * addresses and takes no backup first.
 */
package com.ibm.cfs.services.cloud.processors.common;

import com.ibm.cfs.app.services.ServiceProxy;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.services.cloud.ds.internal.DSIPPoolProxy;
import com.ibm.cfs.services.cloud.ds.internal.DSNetworkPatternsProxy;
import com.ibm.cfs.services.cloud.steps.common.NetworkConfigurationBackupResetter;
import com.ibm.cfs.services.cloud.steps.common.NetworkConfigurationResetter;
import com.ibm.cfs.services.cloud.steps.common.VirtualServerRemover;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.List;

public class DefaultDeploymentDuplicationProcessor extends AbstractProcessor {

	private ServiceProxy<List<NetworkConfiguration>> ipPoolsProxy = new DSIPPoolProxy();
	
	public DefaultDeploymentDuplicationProcessor() {
		
		List<NetworkConfiguration> ipPools = ipPoolsProxy.getService();
		NetworkPatterns networkPatterns = DSNetworkPatternsProxy.getNetworkPatterns();

		// 1- Reset network settings to backuped ones
		this.addProcessingStep(new NetworkConfigurationResetter(false, false, networkPatterns, ipPools));
		
		// 2- Remove backuped settings
		this.addProcessingStep(new NetworkConfigurationBackupResetter());
		
		// 3- Remove virtual server
		this.addProcessingStep(new VirtualServerRemover());

	}

}
