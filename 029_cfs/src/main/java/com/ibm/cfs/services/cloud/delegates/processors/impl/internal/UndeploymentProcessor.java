/*
 * Builds a processor with one step that releases IP addresses back to the configured pools, using
 * the current network patterns.
 */
package com.ibm.cfs.services.cloud.delegates.processors.impl.internal;

import com.ibm.cfs.app.services.ServiceProxy;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.services.cloud.ds.internal.DSIPPoolProxy;
import com.ibm.cfs.services.cloud.ds.internal.DSNetworkPatternsProxy;
import com.ibm.cfs.services.cloud.steps.common.IPAddressReleaser;

import java.util.List;

public class UndeploymentProcessor extends AbstractProcessor {

	private ServiceProxy<List<NetworkConfiguration>> ipPoolsProxy = new DSIPPoolProxy();

	public UndeploymentProcessor() {
		// Pools and patterns are read once here, so the step sees the configuration as it was at
		// construction; with no pool factory set this throws IllegalStateException.
		List<NetworkConfiguration> pools = this.ipPoolsProxy.getService();
		addProcessingStep(new IPAddressReleaser(pools, DSNetworkPatternsProxy.getNetworkPatterns()));
	}
}
