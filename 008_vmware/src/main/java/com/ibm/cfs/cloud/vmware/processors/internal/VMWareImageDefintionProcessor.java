/*
 * Builds the VMware image-definition processor, whose constructor looks up the image library
 * services and network patterns from VMWareServiceDependencies and then adds four steps: a
 * property defaulter, a network property classifier, a DNS property creator and an initial network
 * property step. Every step here that takes a flag gets false, while the pre-deployment processor
 * builds the same step classes with true.
 */
package com.ibm.cfs.cloud.vmware.processors.internal;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmware.VMWareServiceDependencies;
import com.ibm.cfs.cloud.vmware.processors.steps.internal.InitialPropertyDefaulter;
import com.ibm.cfs.services.cloud.steps.common.InitialNetworkProperty;
import com.ibm.cfs.services.cloud.steps.common.NetworkPropertyClassifier;
import com.ibm.cfs.services.cloud.steps.common.ObtainFromDNSPropertyCreator;
import com.ibm.cfs.services.network.NetworkPatterns;

/**
 * Image-definition processor for VMware
 */
public class VMWareImageDefintionProcessor extends AbstractProcessor {

	/**
	 * Create the Image Definition processor
	 * 
	 */
	public VMWareImageDefintionProcessor() throws ImageLibraryException {
		// Resolve the required dependencies
		ImageLibraryServices imageServices = VMWareServiceDependencies.getImageServices();
		// Both lookups come before any step is added, since all four steps take one or both of
		// them.
		NetworkPatterns networkPatterns = VMWareServiceDependencies.getNetworkPatterns();
		// Add the common network property steps
		addProcessingStep(new InitialPropertyDefaulter(imageServices, false));
		addProcessingStep(new NetworkPropertyClassifier(networkPatterns));
		addProcessingStep(new ObtainFromDNSPropertyCreator(imageServices, networkPatterns, false));
		addProcessingStep(new InitialNetworkProperty(imageServices, networkPatterns, false));		
	}
}
