/*
 * Builds the chain run when a deployment fails. It reads the IP pools and network patterns once at
 * construction, then registers steps that release IP addresses, reset the network configuration
 * and mark the virtual server FAILED. Unlike the attempt processor, it adds no backup step and
 * keeps the server rather than removing it.
 */
package com.ibm.cfs.services.cloud.processors.common;

import com.ibm.cfs.app.services.ServiceProxy;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.services.cloud.ds.internal.DSIPPoolProxy;
import com.ibm.cfs.services.cloud.ds.internal.DSNetworkPatternsProxy;
import com.ibm.cfs.services.cloud.steps.common.IPAddressReleaser;
import com.ibm.cfs.services.cloud.steps.common.NetworkConfigurationResetter;
import com.ibm.cfs.services.cloud.steps.common.VirtualServerStateSetter;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.List;

public class DefaultDeploymentFailureProcessor extends AbstractProcessor {

	/**
	 * This field initializer runs before the constructor body, which reads the pools through it.
	 */
	private ServiceProxy<List<NetworkConfiguration>> ipPoolsProxy = new DSIPPoolProxy();
	
	public DefaultDeploymentFailureProcessor() {

		List<NetworkConfiguration> ipPools = ipPoolsProxy.getService();
		NetworkPatterns networkPatterns = DSNetworkPatternsProxy.getNetworkPatterns();


		// 1- Release IP addresses to the IP pool
		this.addProcessingStep(new IPAddressReleaser(ipPools, networkPatterns));

		// 2- Reset network configuration
		this.addProcessingStep(new NetworkConfigurationResetter(false, true, networkPatterns , ipPools));

		// 3- Set the virtual server state in failed
		this.addProcessingStep(new VirtualServerStateSetter(VirtualServer.State.FAILED));
	}

}
