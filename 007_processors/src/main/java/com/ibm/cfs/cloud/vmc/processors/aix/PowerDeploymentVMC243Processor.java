/*
 * Builds the Power deployment processor that uses the VMC243 plan renewer: sixteen steps, the same
 * as PowerDeploymentVMC242Processor except that VMC243DeploymentPlanRenewer replaces the 242
 * renewer and RemoteRestartCapable is appended last. The Power property steps come first, then the
 * disk steps, validation and filtering, then the three steps that take the cloud, and finally the
 * NPIV, suspend-capable and remote-restart steps. Cloud and deployment services are each fetched
 * once in the constructor and passed to the steps that take them.
 */
package com.ibm.cfs.cloud.vmc.processors.aix;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerAmefactorValueProcessStep;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerCPUAnalyzer;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerMinCPUToucher;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerPropertyDenormalizer;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerPropertyPropagator;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerSuspendCapableManagerStep;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerTargetCapacityAnalyzer;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.RemoteRestartCapable;
import com.ibm.cfs.cloud.vmc.processors.steps.CheckIfCloudIsBusy;
import com.ibm.cfs.cloud.vmc.processors.steps.DiskSizeSetter;
import com.ibm.cfs.cloud.vmc.processors.steps.MultiDiskDeploymentProcessStep;
import com.ibm.cfs.cloud.vmc.processors.steps.NpivOnHostForStorageMapping;
import com.ibm.cfs.cloud.vmc.processors.steps.VMC243DeploymentPlanRenewer;
import com.ibm.cfs.cloud.vmc.processors.steps.VirtualNetworkPropertyJoin;
import com.ibm.cfs.services.cloud.steps.common.FinalPropertyFilter;
import com.ibm.cfs.services.cloud.steps.common.RequiredPropertyValidator;

public class PowerDeploymentVMC243Processor extends AbstractProcessor {

    public PowerDeploymentVMC243Processor() throws DeploymentException {
        super();
        // The one Cloud instance is shared by the capacity, busy-check and renewer steps.
        Cloud cloud = ProcessorServiceReferences.getCloud();
        DeploymentServices deploymentService = ProcessorServiceReferences.getDeploymentServices();

        addProcessingStep(new PowerMinCPUToucher());
        addProcessingStep(new PowerPropertyDenormalizer());
        addProcessingStep(new VirtualNetworkPropertyJoin());
        // True is the same literal that every deployment processor here passes to
        // PowerPropertyPropagator.
        addProcessingStep(new PowerPropertyPropagator(true));
        addProcessingStep(new PowerAmefactorValueProcessStep());
        addProcessingStep(new PowerCPUAnalyzer());
        addProcessingStep(new MultiDiskDeploymentProcessStep());
        // DiskSizeSetter appears here and in the 242 processor but not in
        // PowerDeploymentVMC24Processor.
        addProcessingStep(new DiskSizeSetter());
        addProcessingStep(new RequiredPropertyValidator());
        addProcessingStep(new FinalPropertyFilter());
        addProcessingStep(new PowerTargetCapacityAnalyzer(cloud));
        addProcessingStep(new CheckIfCloudIsBusy(deploymentService, cloud));
        // Takes the same cloud reference as the capacity and busy-check steps above.
        addProcessingStep(new VMC243DeploymentPlanRenewer(cloud));
        addProcessingStep(new NpivOnHostForStorageMapping());
        addProcessingStep(new PowerSuspendCapableManagerStep());
        // Registered after the suspend-capable step, making it the final step; the 243 restore
        // processor likewise ends with this step.
        addProcessingStep(new RemoteRestartCapable());
    }
}
