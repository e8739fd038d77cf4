/*
 * Builds the VMware pre-deployment processor: its constructor resolves image library services and
 * network patterns from VMWareServiceDependencies, then adds six steps in sequence, namely
 * property defaulting, a VMware pre-deployment property setter, a required-property marker and
 * three shared network steps. It uses the same defaulter and network step classes as the
 * image-definition processor but passes true where that one passes false, and places the two
 * VMware-specific steps between them.
 */
package com.ibm.cfs.cloud.vmware.processors.internal;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmware.VMWareServiceDependencies;
import com.ibm.cfs.cloud.vmware.processors.steps.internal.InitialPropertyDefaulter;
import com.ibm.cfs.cloud.vmware.processors.steps.internal.VMWarePreDeploymentPropertySetter;
import com.ibm.cfs.cloud.vmware.processors.steps.internal.VMWareRequiredPropertyMarker;
import com.ibm.cfs.services.cloud.steps.common.InitialNetworkProperty;
import com.ibm.cfs.services.cloud.steps.common.NetworkPropertyClassifier;
import com.ibm.cfs.services.cloud.steps.common.ObtainFromDNSPropertyCreator;
import com.ibm.cfs.services.network.NetworkPatterns;

/**
 * Pre-deployment processor for VMWARE
 */
public class VMWarePreDeploymentProcessor extends AbstractProcessor {

	/**
	 * Create the pre-deployment processor
	 */
	public VMWarePreDeploymentProcessor() throws ImageLibraryException {
		// Resolve the required dependencies
		ImageLibraryServices imageServices = VMWareServiceDependencies.getImageServices();
		NetworkPatterns networkPatterns = VMWareServiceDependencies.getNetworkPatterns();
		
		// Add the common network property steps
		addProcessingStep(new InitialPropertyDefaulter(imageServices, true));
		// Add the VMware-specific property steps
		addProcessingStep(new VMWarePreDeploymentPropertySetter());
		// Of the two VMware-specific steps, only this marker needs the network patterns.
		addProcessingStep(new VMWareRequiredPropertyMarker(networkPatterns));
		// Process the network related properties
		addProcessingStep(new NetworkPropertyClassifier(networkPatterns));
		addProcessingStep(new ObtainFromDNSPropertyCreator(imageServices, networkPatterns, true));
		addProcessingStep(new InitialNetworkProperty(imageServices, networkPatterns, true));
	}
}
