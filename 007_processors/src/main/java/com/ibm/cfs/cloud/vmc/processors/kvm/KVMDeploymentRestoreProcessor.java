/*
 * Builds the step pipeline used to recreate KVM virtual machines when deployments are restored.
 * One ImageLibraryServices and one NetworkPatterns instance are looked up and shared across steps,
 * and the cloud is fetched inline for DeploymentPlanRenewer. Six steps are registered in a set
 * order, from loading the backup image through to network restore.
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
import com.ibm.cfs.cloud.vmc.processors.steps.DeploymentPlanRenewer;
import com.ibm.cfs.services.network.NetworkPatterns;

/***
* The deployment restore processor for handling the creation of the VirtualMachine instance(s)
* during CFS restore of deployments.
*
***/
public class KVMDeploymentRestoreProcessor extends AbstractProcessor {
	
	/**
	 * Initializes the deployment restore processor steps
	 */
	public KVMDeploymentRestoreProcessor() throws ImageLibraryException, DeploymentException {
		// The same imageServices reference is handed to four of the six steps. No exception is
		// caught, so a failed lookup aborts construction entirely.
		ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
		NetworkPatterns patterns = ProcessorServiceReferences.getNetworkPatterns();
		addProcessingStep(new KVMLoadBackupImage(imageServices));
		addProcessingStep(new KVMMultiDiskDeploymentProcessStep(imageServices));
		addProcessingStep(new KVMDeploymentRestoreFilter());
		// The cloud is fetched at this point and used only by DeploymentPlanRenewer.
		addProcessingStep(new DeploymentPlanRenewer(ProcessorServiceReferences.getCloud()));
		addProcessingStep(new KVMDeployPropertyNameRestore(imageServices, patterns));
		addProcessingStep(new KVMNetworkRestore(imageServices));
	}
}
