/*
 * Registers two sub-deployment steps for Power virtual machines: first the virtual machine
 * property setter, built with the shared network patterns, then the deployment plan renewer, built
 * with the cloud from ProcessorServiceReferences; they run in that order.
 */
package com.ibm.cfs.cloud.vmc.processors.aix;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.cloud.vmc.processors.steps.DeploymentPlanRenewer;
import com.ibm.cfs.services.cloud.steps.common.VirtualMachinePropertySetter;
import com.ibm.cfs.services.network.NetworkPatterns;

/**
 * Sub-deployment processor for Power virtual machines.
 * 
 * @see AbstractProcessor
 */
public class PowerSubDeploymentProcessor extends AbstractProcessor {

    /**
     * Registers the sub-deployment processing steps.
     */
    public PowerSubDeploymentProcessor() {
        NetworkPatterns networkPatterns = ProcessorServiceReferences.getNetworkPatterns();
        Cloud cloud = ProcessorServiceReferences.getCloud();

        addProcessingStep(new VirtualMachinePropertySetter(networkPatterns));
        addProcessingStep(new DeploymentPlanRenewer(cloud));
    }

}
