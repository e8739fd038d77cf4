/*
 * Builds the step pipeline that recreates KVM virtual machines when deployments are restored.
 * ImageLibraryServices and NetworkPatterns are looked up once and shared, while the cloud is
 * fetched inline for the plan renewer. Six steps are registered in sequence: the backup image is
 * loaded first, disks, filtering, plan renewal and property-name restore follow, and network
 * restore comes last.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMDeployPropertyNameRestore;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMDeploymentRestoreFilter;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMLoadBackupImage;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMMultiDiskDeploymentProcessStep;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMNetworkRestore;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.VMC242KVMDeploymentPlanRenewer;
import com.ibm.cfs.services.network.NetworkPatterns;

/***
* The deployment restore processor for handling the creation of the VirtualMachine instance(s)
* during CFS restore of deployments.
*
***/
public class KVMDeploymentRestore243Processor extends AbstractProcessor {
	
	/**
	 * Initializes the deployment restore processor steps
	 */
	public KVMDeploymentRestore243Processor() throws ImageLibraryException, DeploymentException {
		// This one imageServices reference goes to four steps. Neither declared exception is
		// caught here, so a failed lookup ends construction with no processor returned.
		ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
		NetworkPatterns patterns = ProcessorServiceReferences.getNetworkPatterns();
		addProcessingStep(new KVMLoadBackupImage(imageServices));
		addProcessingStep(new KVMMultiDiskDeploymentProcessStep(imageServices));
		addProcessingStep(new KVMDeploymentRestoreFilter());
		// The cloud is looked up at this point, after three steps are already built, and only
		// VMC242KVMDeploymentPlanRenewer receives it.
		addProcessingStep(new VMC242KVMDeploymentPlanRenewer(ProcessorServiceReferences.getCloud()));
		addProcessingStep(new KVMDeployPropertyNameRestore(imageServices, patterns));
		addProcessingStep(new KVMNetworkRestore(imageServices));
	}
}
