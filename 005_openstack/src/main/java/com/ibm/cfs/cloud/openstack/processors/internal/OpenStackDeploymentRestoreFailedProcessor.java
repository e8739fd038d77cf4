/*
 * Builds a processor that, on construction, adds a step which returns cached network ports to the
 * original server and terminates the failed new server.
 */
package com.ibm.cfs.cloud.openstack.processors.internal;

import com.ibm.cfs.cloud.openstack.processors.steps.internal.OpenStackDeploymentRestoreNetworkToOriginalProcessingStep;
import com.ibm.cfs.cloud.processors.AbstractProcessor;

public class OpenStackDeploymentRestoreFailedProcessor extends AbstractProcessor {
	/**
	 * Default constructor.
	 */
	public OpenStackDeploymentRestoreFailedProcessor() {
		this.addProcessingStep(new OpenStackDeploymentRestoreNetworkToOriginalProcessingStep());
	}

}
