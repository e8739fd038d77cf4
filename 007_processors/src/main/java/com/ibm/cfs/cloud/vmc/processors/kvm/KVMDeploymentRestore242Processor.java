/*
 * Builds the step pipeline that recreates KVM virtual machines when deployments are restored. One
 * ImageLibraryServices and one NetworkPatterns instance are fetched up front and shared by the
 * steps that need them. The cloud is looked up inline for the plan renewer. Six steps are
 * registered in a fixed sequence, starting with loading the backup image and ending with network
 * restore.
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
public class KVMDeploymentRestore242Processor extends AbstractProcessor {
	
	/**
	 * Initializes the deployment restore processor steps
	 */
	public KVMDeploymentRestore242Processor() throws ImageLibraryException, DeploymentException {
		// Four of the six steps receive this same imageServices reference. Neither declared
		// exception is caught, so a failed lookup ends construction with no processor instance.
		ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
		NetworkPatterns patterns = ProcessorServiceReferences.getNetworkPatterns();
		addProcessingStep(new KVMLoadBackupImage(imageServices));
		addProcessingStep(new KVMMultiDiskDeploymentProcessStep(imageServices));
		addProcessingStep(new KVMDeploymentRestoreFilter());
		// The cloud is fetched at this point, after the first three steps are built, and is used
		// only by VMC242KVMDeploymentPlanRenewer.
		addProcessingStep(new VMC242KVMDeploymentPlanRenewer(ProcessorServiceReferences.getCloud()));
		addProcessingStep(new KVMDeployPropertyNameRestore(imageServices, patterns));
		addProcessingStep(new KVMNetworkRestore(imageServices));
	}
}
