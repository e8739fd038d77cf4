/*
 * Builds a processor that registers a capacity check against the current deployment cloud, then an
 * IP address count over the network patterns and IP pools. All three inputs are fetched from
 * static proxies once, in the constructor, not each time the steps run.
 */
package com.ibm.cfs.services.cloud.delegates.processors.impl.internal;

import com.ibm.cfs.app.services.ServiceProxy;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.services.cloud.ds.internal.DSCloudProxy;
import com.ibm.cfs.services.cloud.ds.internal.DSIPPoolProxy;
import com.ibm.cfs.services.cloud.ds.internal.DSNetworkPatternsProxy;
import com.ibm.cfs.services.cloud.steps.common.CapacityChecker;
import com.ibm.cfs.services.cloud.steps.common.IPAddressCounter;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.List;

public class MultiDeploymentCommonChecker extends AbstractProcessor{
	private ServiceProxy<List<NetworkConfiguration>> ipPoolsProxy = new DSIPPoolProxy();
	
	public MultiDeploymentCommonChecker()
	{
		NetworkPatterns networkPatterns = DSNetworkPatternsProxy.getNetworkPatterns(); 
		// Throws IllegalStateException when no network configuration services factory has been set
		// on DSIPPoolProxy.
		List<NetworkConfiguration> pools = this.ipPoolsProxy.getService();
		addProcessingStep(new CapacityChecker(new DSCloudProxy().getCloud()));
		addProcessingStep(new IPAddressCounter(networkPatterns, pools));
	}
}
