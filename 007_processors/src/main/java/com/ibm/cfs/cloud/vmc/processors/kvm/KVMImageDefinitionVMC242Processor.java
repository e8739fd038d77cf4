/*
 * Builds the step pipeline for KVM image definition properties, registering fourteen steps. Disk
 * and priority property initiation come first, then the usual filtering, defaulting and
 * network-property handling, and a final admin-user description step. Image services, network
 * patterns and the cloud are fetched once. The cloud feeds only the disk and priority initiators,
 * and the disk initiator is also recorded in the inherited localeSensitiveSteps collection.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerMinMaxAdjustment;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMAdminUserDescriptionSetter;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMInitialPropertyFilter;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMMultiDiskDeployPropertyInitiator;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMSetPropertiesAsBasic;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMVirtualMachineNameClearer;
import com.ibm.cfs.cloud.vmc.processors.steps.DiskPropertyInitiator;
import com.ibm.cfs.cloud.vmc.processors.steps.InitialPropertyDefaulter;
import com.ibm.cfs.cloud.vmc.processors.steps.PriorityPropertyInitiator;
import com.ibm.cfs.cloud.vmc.processors.steps.VMC24VirtualNetworkPropertySplit;
import com.ibm.cfs.services.cloud.steps.common.GroupNetworkProperties;
import com.ibm.cfs.services.cloud.steps.common.InitialNetworkProperty;
import com.ibm.cfs.services.cloud.steps.common.NetworkPropertyClassifier;
import com.ibm.cfs.services.cloud.steps.common.ObtainFromDNSPropertyCreator;
import com.ibm.cfs.services.network.NetworkPatterns;

/**
 * Has no fields of its own; the constructor does all the configuration through inherited members.
 */
public class KVMImageDefinitionVMC242Processor extends AbstractProcessor 
{
	/**
	 * Only ImageLibraryException is declared. Nothing is caught, so an exception from any lookup
	 * or step constructor leaves no processor.
	 */
	public KVMImageDefinitionVMC242Processor() throws ImageLibraryException {
		ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
		NetworkPatterns networkPatterns = ProcessorServiceReferences.getNetworkPatterns();
		Cloud cloud = ProcessorServiceReferences.getCloud();
		addProcessingStep(new VMC24VirtualNetworkPropertySplit());
		addProcessingStep(new KVMVirtualMachineNameClearer());
		addProcessingStep(new KVMInitialPropertyFilter(networkPatterns));
		//--- disk prop initiator
		DiskPropertyInitiator diskPropInit = new DiskPropertyInitiator(cloud, false);
		// The disk initiator is held in a local so that the exact same instance is both registered
		// as a step and listed in localeSensitiveSteps. Creating a second instance for either call
		// would leave the registered step out of that collection.
		addProcessingStep(diskPropInit);
		// localeSensitiveSteps is inherited from AbstractProcessor, and the disk initiator is the
		// only step this constructor adds to it.
		localeSensitiveSteps.add(diskPropInit);
		// The disk and priority initiators come right after the initial property filter and before
		// InitialPropertyDefaulter, and both use the cloud fetched above.
		addProcessingStep(new PriorityPropertyInitiator(cloud));
		addProcessingStep(new InitialPropertyDefaulter(imageServices, false ));
		addProcessingStep(new KVMSetPropertiesAsBasic());
		addProcessingStep(new NetworkPropertyClassifier( networkPatterns ));
		addProcessingStep(new GroupNetworkProperties( networkPatterns ));
		addProcessingStep(new ObtainFromDNSPropertyCreator(imageServices, networkPatterns, false ));
		addProcessingStep(new InitialNetworkProperty( imageServices, networkPatterns, false));
		//----- power specific
		addProcessingStep(new PowerMinMaxAdjustment());
		addProcessingStep(new KVMMultiDiskDeployPropertyInitiator()); 
		// The admin user description setter is the final step registered, after the multi-disk
		// property initiator.
		addProcessingStep(new KVMAdminUserDescriptionSetter());
	}
}
