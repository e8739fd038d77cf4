/*
 * Extends the default duplication processor and, once the superclass constructor has run, appends
 * one more step built with the cloud reference from ProcessorServiceReferences.
 */
package com.ibm.cfs.cloud.vmc.processors.aix;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.cloud.vmc.processors.steps.DeploymentPlanRenewer;
import com.ibm.cfs.services.cloud.processors.common.DefaultDeploymentDuplicationProcessor;

public class PowerDeploymentDuplicationProcessor extends DefaultDeploymentDuplicationProcessor {

    public PowerDeploymentDuplicationProcessor() {
        super();
        Cloud cloud = ProcessorServiceReferences.getCloud();
        addProcessingStep(new DeploymentPlanRenewer(cloud));
    }
}
