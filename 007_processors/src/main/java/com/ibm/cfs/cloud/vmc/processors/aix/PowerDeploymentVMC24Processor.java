/*
 * Builds a twelve-step Power deployment processor: PowerDeploymentProcessor's ten steps, with the
 * amefactor step inserted after property propagation and the multi-disk step after CPU analysis.
 * It ends with the generic DeploymentPlanRenewer and registers none of the disk-size, NPIV or
 * suspend-capable steps that the VMC242 and VMC243 processors add. Both service references are
 * fetched once and handed to the steps that take them.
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
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerTargetCapacityAnalyzer;
import com.ibm.cfs.cloud.vmc.processors.steps.CheckIfCloudIsBusy;
import com.ibm.cfs.cloud.vmc.processors.steps.DeploymentPlanRenewer;
import com.ibm.cfs.cloud.vmc.processors.steps.MultiDiskDeploymentProcessStep;
import com.ibm.cfs.cloud.vmc.processors.steps.VirtualNetworkPropertyJoin;
import com.ibm.cfs.services.cloud.steps.common.FinalPropertyFilter;
import com.ibm.cfs.services.cloud.steps.common.RequiredPropertyValidator;

public class PowerDeploymentVMC24Processor extends AbstractProcessor {

    public PowerDeploymentVMC24Processor() throws DeploymentException {
        super();
        Cloud cloud = ProcessorServiceReferences.getCloud();
        DeploymentServices deploymentService = ProcessorServiceReferences.getDeploymentServices();

        addProcessingStep(new PowerMinCPUToucher());
        addProcessingStep(new PowerPropertyDenormalizer());
        addProcessingStep(new VirtualNetworkPropertyJoin());
        addProcessingStep(new PowerPropertyPropagator(true));
        // Placed between property propagation and CPU analysis, the same slot it has in the 242
        // and 243 processors.
        addProcessingStep(new PowerAmefactorValueProcessStep());
        addProcessingStep(new PowerCPUAnalyzer());
        // Sits after CPU analysis and before RequiredPropertyValidator, matching its position in
        // the 242 and 243 processors.
        addProcessingStep(new MultiDiskDeploymentProcessStep());
        addProcessingStep(new RequiredPropertyValidator());
        addProcessingStep(new FinalPropertyFilter());
        addProcessingStep(new PowerTargetCapacityAnalyzer(cloud));
        addProcessingStep(new CheckIfCloudIsBusy(deploymentService, cloud));
        // Uses the cloud fetched above, which the capacity and busy-check steps share; as the last
        // step it is also the final step of the processor.
        addProcessingStep(new DeploymentPlanRenewer(cloud));
    }
}
