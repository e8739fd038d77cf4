/*
 * Builds the VMware deploy-duplicate processor on top of the default duplication processor. Its
 * constructor adds three VMware steps in a fixed sequence: two name resetters, then a
 * required-property marker built with the network patterns fetched from VMWareServiceDependencies.
 */
package com.ibm.cfs.cloud.vmware.processors.internal;

import com.ibm.cfs.cloud.vmware.VMWareServiceDependencies;
import com.ibm.cfs.cloud.vmware.processors.steps.internal.VMWareRequiredPropertyMarker;
import com.ibm.cfs.cloud.vmware.processors.steps.internal.VirtualMachineNameResetter;
import com.ibm.cfs.cloud.vmware.processors.steps.internal.WindowsComputerNameResetter;
import com.ibm.cfs.services.cloud.processors.common.DefaultDeploymentDuplicationProcessor;
import com.ibm.cfs.services.network.NetworkPatterns;

/**
 * Deploy-duplicate processor for VMware
 */
public class VMWareDeploymentDuplicationProcessor extends DefaultDeploymentDuplicationProcessor {

	/**
	 * Create the deploy-duplicate processor
	 */
	public VMWareDeploymentDuplicationProcessor() {
		
		// Obtain the network patterns
		NetworkPatterns networkPatterns = VMWareServiceDependencies.getNetworkPatterns();
		
		// Add the VMWARE-specific property steps
		addProcessingStep(new VirtualMachineNameResetter());
		addProcessingStep(new WindowsComputerNameResetter());
		// The network patterns fetched at the start of the constructor are used only by this
		// marker step.
		addProcessingStep(new VMWareRequiredPropertyMarker(networkPatterns));
	}
}
