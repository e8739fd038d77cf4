/*
 * Builds the pipeline for deploying KVM virtual machines. The cloud, deployment and
 * network-pattern services are fetched once through ProcessorServiceReferences, and eight steps
 * are registered in sequence. Property joining and disk handling come first, then disk sizing,
 * naming, capacity analysis and the busy check. The plan renewer is placed after the busy check,
 * and a Windows hostname marker is registered last.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMDiskSizeSetter;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMTargetCapacityAnalyzer;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMVirtualMachineNameCreator;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMWindowsApplianceHostnameRequiredPropertyMarker;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.VMC242KVMDeploymentPlanRenewer;
import com.ibm.cfs.cloud.vmc.processors.steps.CheckIfCloudIsBusy;
import com.ibm.cfs.cloud.vmc.processors.steps.MultiDiskDeploymentProcessStep;
import com.ibm.cfs.cloud.vmc.processors.steps.VirtualNetworkPropertyJoin;
import com.ibm.cfs.services.network.NetworkPatterns;

/***
* The deployment processor for handling the creation of the VirtualMachine instance(s)
* using the KVM Cloud.
*
***/
public class KVMDeploymentVMC242Processor extends AbstractProcessor {

	/**
	 * Initializes the deployment processor steps
	 */
	public KVMDeploymentVMC242Processor() throws DeploymentException {
		// This one Cloud reference is passed to three steps: the capacity analyzer, the busy check
		// and the plan renewer. A DeploymentException from any lookup is not caught, so no
		// processor is built.
		Cloud cloud = ProcessorServiceReferences.getCloud();
		DeploymentServices deploymentService = ProcessorServiceReferences.getDeploymentServices();
		NetworkPatterns networkPatterns = ProcessorServiceReferences.getNetworkPatterns();
		addProcessingStep(new VirtualNetworkPropertyJoin());
		addProcessingStep(new MultiDiskDeploymentProcessStep());
		// Disk sizing is registered right after the generic multi-disk step and before the name
		// creator.
		addProcessingStep(new KVMDiskSizeSetter());
		addProcessingStep(new KVMVirtualMachineNameCreator(networkPatterns));
		addProcessingStep(new KVMTargetCapacityAnalyzer(cloud));
		// deploymentService is used only by this busy check.
		addProcessingStep(new CheckIfCloudIsBusy(deploymentService, cloud));
		//----- Renew the deployment plan AFTER checking if the cloud is busy
		addProcessingStep(new VMC242KVMDeploymentPlanRenewer(cloud));
		// Windows related
		addProcessingStep(new KVMWindowsApplianceHostnameRequiredPropertyMarker());
	}
}
