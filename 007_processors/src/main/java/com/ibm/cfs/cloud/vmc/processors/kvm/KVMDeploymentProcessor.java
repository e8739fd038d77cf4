/*
 * Builds the step pipeline for deploying virtual machines to the KVM cloud. The constructor looks
 * up the cloud, deployment and network-pattern services once through ProcessorServiceReferences.
 * It then registers five steps with the inherited addProcessingStep, giving each step only the
 * services it needs.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMTargetCapacityAnalyzer;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMVirtualMachineNameCreator;
import com.ibm.cfs.cloud.vmc.processors.steps.CheckIfCloudIsBusy;
import com.ibm.cfs.cloud.vmc.processors.steps.MultiDiskDeploymentProcessStep;
import com.ibm.cfs.cloud.vmc.processors.steps.VirtualNetworkPropertyJoin;
import com.ibm.cfs.services.network.NetworkPatterns;

/***
* The deployment processor for handling the creation of the VirtualMachine instance(s)
* using the KVM Cloud.
*
***/
public class KVMDeploymentProcessor extends AbstractProcessor {

	/**
	 * Initializes the deployment processor steps
	 */
	public KVMDeploymentProcessor() throws DeploymentException {
		// The same Cloud reference is passed to both the capacity analyzer and the busy check, so
		// those two steps share one instance. Nothing is caught here, so a DeploymentException
		// from any lookup leaves the constructor and no processor is created.
		Cloud cloud = ProcessorServiceReferences.getCloud();
		DeploymentServices deploymentService = ProcessorServiceReferences.getDeploymentServices();
		NetworkPatterns networkPatterns = ProcessorServiceReferences.getNetworkPatterns();
		addProcessingStep(new VirtualNetworkPropertyJoin());
		addProcessingStep(new MultiDiskDeploymentProcessStep());
	    // networkPatterns is used only by the name creator in this pipeline.
	    addProcessingStep(new KVMVirtualMachineNameCreator( networkPatterns ));
		addProcessingStep(new KVMTargetCapacityAnalyzer(cloud));
		addProcessingStep(new CheckIfCloudIsBusy(deploymentService, cloud));
	}
}
