/*
 * Builds a processor that, on construction, registers the step which caches the original server's
 * ports, records their IDs as deployment properties and detaches them.
 */
package com.ibm.cfs.cloud.openstack.processors.internal;

import com.ibm.cfs.cloud.openstack.processors.steps.internal.OpenStackDeploymentNetworkRestoreProcessingStep;
import com.ibm.cfs.cloud.processors.AbstractProcessor;

public class OpenStackDeploymentRestoreProcessor extends AbstractProcessor {
	/**
	 * Default constructor.
	 */
	public OpenStackDeploymentRestoreProcessor() {
		this.addProcessingStep(new OpenStackDeploymentNetworkRestoreProcessingStep());
	}

}
