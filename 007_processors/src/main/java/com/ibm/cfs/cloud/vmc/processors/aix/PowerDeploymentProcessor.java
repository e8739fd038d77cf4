/*
 * Assembles the base Power deployment processor as a fixed list of ten processing steps, all
 * registered in the constructor through addProcessingStep. Two service references are fetched once
 * from ProcessorServiceReferences before any step is built: the cloud is handed to three of the
 * steps and the deployment services to one. The instance keeps no fields of its own, so the step
 * list and its order are the whole configuration.
 */
package com.ibm.cfs.cloud.vmc.processors.aix;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerCPUAnalyzer;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerMinCPUToucher;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerPropertyDenormalizer;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerPropertyPropagator;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerTargetCapacityAnalyzer;
import com.ibm.cfs.cloud.vmc.processors.steps.CheckIfCloudIsBusy;
import com.ibm.cfs.cloud.vmc.processors.steps.DeploymentPlanRenewer;
import com.ibm.cfs.cloud.vmc.processors.steps.VirtualNetworkPropertyJoin;
import com.ibm.cfs.services.cloud.steps.common.FinalPropertyFilter;
import com.ibm.cfs.services.cloud.steps.common.RequiredPropertyValidator;

public class PowerDeploymentProcessor extends AbstractProcessor {

    public PowerDeploymentProcessor() throws DeploymentException {
        super();
        // One Cloud instance is shared by the capacity, busy-check and plan-renewal steps instead
        // of being fetched again for each.
        Cloud cloud = ProcessorServiceReferences.getCloud();
        DeploymentServices deploymentService = ProcessorServiceReferences.getDeploymentServices();

        addProcessingStep(new PowerMinCPUToucher());
        addProcessingStep(new PowerPropertyDenormalizer());
        addProcessingStep(new VirtualNetworkPropertyJoin());
        addProcessingStep(new PowerPropertyPropagator(true));
        addProcessingStep(new PowerCPUAnalyzer());
        // The two common validation and filter steps are placed between the Power-specific
        // property steps above and the three cloud-taking steps below.
        addProcessingStep(new RequiredPropertyValidator());
        addProcessingStep(new FinalPropertyFilter());
        addProcessingStep(new PowerTargetCapacityAnalyzer(cloud));
        // Only this step also receives the deployment services; it sits after the capacity step
        // and just before the renewer, which is the last step.
        addProcessingStep(new CheckIfCloudIsBusy(deploymentService, cloud));
        addProcessingStep(new DeploymentPlanRenewer(cloud));
    }
}
