package com.ibm.cfs.cloud.vmc.processors.kvm;

import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMDeploymentResizeFilter;

/***
* The deployment resize processor handles all operations for resizing the virtual machine
* that was deployed to the KVM Cloud.
*
***/
public class KVMDeploymentResizeProcessor extends AbstractProcessor {

	/**
	 * This is the only step. With no service lookup, construction declares no checked exception.
	 */
	public KVMDeploymentResizeProcessor() {
		addProcessingStep(new KVMDeploymentResizeFilter());
	} 
}
