/*
 * Builds the step pipeline that recreates KVM virtual machines during deployment restore.
 * ImageLibraryServices and NetworkPatterns are fetched once and shared among the steps. The cloud
 * is obtained inline for DeploymentPlanRenewer. Six steps are registered in order, beginning with
 * loading the backup image and ending with network restore.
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
public class KVMDeploymentRestore24Processor extends AbstractProcessor {
	
	/**
	 * Initializes the deployment restore processor steps
	 */
	public KVMDeploymentRestore24Processor() throws ImageLibraryException, DeploymentException {
		// Four steps share this imageServices instance. Nothing is caught, so an
		// ImageLibraryException or DeploymentException from a lookup leaves the constructor and no
		// processor is created.
		ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
		NetworkPatterns patterns = ProcessorServiceReferences.getNetworkPatterns();
		addProcessingStep(new KVMLoadBackupImage(imageServices));
		addProcessingStep(new KVMMultiDiskDeploymentProcessStep(imageServices));
		addProcessingStep(new KVMDeploymentRestoreFilter());
		// The cloud is retrieved here rather than up front, and DeploymentPlanRenewer is the only
		// step given it.
		addProcessingStep(new DeploymentPlanRenewer(ProcessorServiceReferences.getCloud()));
		addProcessingStep(new KVMDeployPropertyNameRestore(imageServices, patterns));
		addProcessingStep(new KVMNetworkRestore(imageServices));
	}
}
