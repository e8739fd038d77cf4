/*
 * Builds the step pipeline applied to KVM image definition properties, registering eleven steps in
 * order. It splits network properties and clears the VM name, then filters, defaults and marks the
 * initial properties. It then classifies, groups and initializes the network properties, and
 * finishes with the Power min/max and multi-disk steps. ImageLibraryServices and NetworkPatterns
 * are looked up once: networkPatterns is shared by five steps and imageServices by three.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerMinMaxAdjustment;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMInitialPropertyFilter;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMMultiDiskDeployPropertyInitiator;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMSetPropertiesAsBasic;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMVirtualMachineNameClearer;
import com.ibm.cfs.cloud.vmc.processors.steps.InitialPropertyDefaulter;
import com.ibm.cfs.cloud.vmc.processors.steps.VMC24VirtualNetworkPropertySplit;
import com.ibm.cfs.services.cloud.steps.common.GroupNetworkProperties;
import com.ibm.cfs.services.cloud.steps.common.InitialNetworkProperty;
import com.ibm.cfs.services.cloud.steps.common.NetworkPropertyClassifier;
import com.ibm.cfs.services.cloud.steps.common.ObtainFromDNSPropertyCreator;
import com.ibm.cfs.services.network.NetworkPatterns;

/**
 * Holds no state of its own; all setup happens in the constructor through the inherited
 * addProcessingStep.
 */
public class KVMImageDefinitionProcessor extends AbstractProcessor {

	/**
	 * No Cloud is looked up here; every step works from image services, network patterns or no
	 * service at all. Nothing is caught, so an ImageLibraryException from a lookup aborts
	 * construction.
	 */
	public KVMImageDefinitionProcessor() throws ImageLibraryException  {
		ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
		NetworkPatterns networkPatterns = ProcessorServiceReferences.getNetworkPatterns();
		addProcessingStep(new VMC24VirtualNetworkPropertySplit());
		addProcessingStep(new KVMVirtualMachineNameClearer());
		// The property filter is registered before InitialPropertyDefaulter, so the defaulter
		// follows the filtering in registration order.
		addProcessingStep(new KVMInitialPropertyFilter(networkPatterns));
		addProcessingStep(new InitialPropertyDefaulter(imageServices, false ));
		addProcessingStep(new KVMSetPropertiesAsBasic());
		addProcessingStep(new NetworkPropertyClassifier( networkPatterns ));
		addProcessingStep(new GroupNetworkProperties( networkPatterns ));
		addProcessingStep(new ObtainFromDNSPropertyCreator(imageServices, networkPatterns, false ));
		addProcessingStep(new InitialNetworkProperty( imageServices, networkPatterns, false));
		//----- power specific
		addProcessingStep(new PowerMinMaxAdjustment());
		// The multi-disk property initiator is registered last, after all property and network
		// steps.
		addProcessingStep(new KVMMultiDiskDeployPropertyInitiator());
	}
}
