/*
 * Builds the Power deployment processor that uses the VMC242 plan renewer, as fifteen steps
 * registered in one fixed order. Compared with PowerDeploymentProcessor it adds the amefactor step
 * after property propagation, the multi-disk and disk-size steps after CPU analysis, and the NPIV
 * storage-mapping and suspend-capable steps after plan renewal. The cloud reference is fetched
 * once and shared by the capacity, busy-check and renewer steps; deployment services go only to
 * the busy check.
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
import com.ibm.cfs.cloud.vmc.processors.steps.CheckIfCloudIsBusy;
import com.ibm.cfs.cloud.vmc.processors.steps.DiskSizeSetter;
import com.ibm.cfs.cloud.vmc.processors.steps.MultiDiskDeploymentProcessStep;
import com.ibm.cfs.cloud.vmc.processors.steps.NpivOnHostForStorageMapping;
import com.ibm.cfs.cloud.vmc.processors.steps.VMC242DeploymentPlanRenewer;
import com.ibm.cfs.cloud.vmc.processors.steps.VirtualNetworkPropertyJoin;
import com.ibm.cfs.services.cloud.steps.common.FinalPropertyFilter;
import com.ibm.cfs.services.cloud.steps.common.RequiredPropertyValidator;

public class PowerDeploymentVMC242Processor extends AbstractProcessor {

    public PowerDeploymentVMC242Processor() throws DeploymentException {
        super();
        // Fetched once, before any step is built, so that the three cloud-taking steps below share
        // one reference.
        Cloud cloud = ProcessorServiceReferences.getCloud();
        DeploymentServices deploymentService = ProcessorServiceReferences.getDeploymentServices();

        addProcessingStep(new PowerMinCPUToucher());
        addProcessingStep(new PowerPropertyDenormalizer());
        addProcessingStep(new VirtualNetworkPropertyJoin());
        addProcessingStep(new PowerPropertyPropagator(true));
        addProcessingStep(new PowerAmefactorValueProcessStep());
        addProcessingStep(new PowerCPUAnalyzer());
        // These two disk steps are registered before RequiredPropertyValidator and
        // FinalPropertyFilter, so both of those steps come after them in the list.
        addProcessingStep(new MultiDiskDeploymentProcessStep());
        addProcessingStep(new DiskSizeSetter());
        addProcessingStep(new RequiredPropertyValidator());
        addProcessingStep(new FinalPropertyFilter());
        addProcessingStep(new PowerTargetCapacityAnalyzer(cloud));
        addProcessingStep(new CheckIfCloudIsBusy(deploymentService, cloud));
        addProcessingStep(new VMC242DeploymentPlanRenewer(cloud));
        // The two steps after the renewer are not in the VMC24 list;
        // PowerDeploymentVMC243Processor keeps both and appends one more after them.
        addProcessingStep(new NpivOnHostForStorageMapping());
        addProcessingStep(new PowerSuspendCapableManagerStep());
    }
}
