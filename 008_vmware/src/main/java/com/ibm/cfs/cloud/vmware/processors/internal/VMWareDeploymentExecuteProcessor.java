package com.ibm.cfs.cloud.vmware.processors.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmware.VMWareServiceDependencies;
import com.ibm.cfs.cloud.vmware.processors.steps.internal.IconPropertySetter;
import com.ibm.cfs.cloud.vmware.processors.steps.internal.VMWareTargetCapacityAnalyzer;
import com.ibm.cfs.cloud.vmware.processors.steps.internal.VirtualMachineCredentialsSetter;
import com.ibm.cfs.cloud.vmware.processors.steps.internal.VirtualMachinePropertySetter;

/**
 * Deploy execute processor for VMware
 */
public class VMWareDeploymentExecuteProcessor extends AbstractProcessor {

	/**
	 * Create the deploy execute processor
	 */
	public VMWareDeploymentExecuteProcessor() {
		// Add the VMware-specific property steps
		addProcessingStep(new VirtualMachinePropertySetter());
		// Credentials are added after the general virtual machine properties and before the icon
		// and capacity steps.
		addProcessingStep(new VirtualMachineCredentialsSetter());
		addProcessingStep(new IconPropertySetter());
		// Add the global target capacity steps
		Cloud cloud = VMWareServiceDependencies.getCloud();
		// The cloud is resolved once at construction, so this analyzer uses that instance for the
		// life of the processor.
		addProcessingStep(new VMWareTargetCapacityAnalyzer(cloud));
	}

}
