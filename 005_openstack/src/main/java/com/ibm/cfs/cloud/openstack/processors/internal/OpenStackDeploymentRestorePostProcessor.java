/*
 * Builds a processor that, on construction, registers one virtual-server restore post-processing
 * step through the inherited addProcessingStep.
 */
package com.ibm.cfs.cloud.openstack.processors.internal;

import com.ibm.cfs.cloud.openstack.processors.steps.internal.OpenStackDeploymentVirtualServerRestorePostProcessingStep;
import com.ibm.cfs.cloud.processors.AbstractProcessor;

public class OpenStackDeploymentRestorePostProcessor extends AbstractProcessor {
	/**
	 * Default constructor.
	 */
	public OpenStackDeploymentRestorePostProcessor() {
		this.addProcessingStep(new OpenStackDeploymentVirtualServerRestorePostProcessingStep());
	}
}
