/*
 * Rejects a deployment whose combined CPU or memory demand across all requested instances exceeds
 * what its deployment target has free. process first checks a configuration flag. It then finds a
 * deployment-properties parser for the cloud type, version and hypervisor, and looks up the target
 * by the definition's target id. A missing flag value, parser or target ends the step quietly
 * instead of failing. Only when all three are present does it multiply per-instance demand by the
 * instance count and compare it with total minus used capacity, checking CPU before memory.
 */
package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudDeploymentPropertiesParser;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.cloud.parser.CloudParser;
import com.ibm.cfs.services.cloud.parser.extensions.ExtensionCloudParserProvider;
import com.ibm.cfs.util.FloatCalculateUtils;

/**
 * This step checks if the requested instances fit into the free CPU and memory of the deployment target.
 * It only runs when com.ibm.cfs.resource.check.enable is set to "true" in the deployment configuration.
 */
public class CapacityChecker extends AbstractProcessingStep {
    /**
     * Supplies the target service used to resolve the deployment target.
     */
    private Cloud cloud;

    /**
     * The check runs only when this key's value equals "true" exactly; a missing key or another
     * spelling such as "TRUE" skips the whole step.
     */
    private static final String RESOURCE_CHECK_ENABLE_KEY = "com.ibm.cfs.resource.check.enable";

    public CapacityChecker(Cloud cloud) {
        this.cloud = cloud;
        
    }

    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {
        // check if the feature is not enabled
        if (!"true".equals(ConfigFileManager.getInstance().deploymentConfig().getProperty(RESOURCE_CHECK_ENABLE_KEY))) {
            return;
        }
        super.process(deployable);
        Log.getInstance().fine("Check capacity for deployment");
        // get the customized parser
        CloudGroup cloudInfo = deployable.getCloudInfo();
        CloudParser deploymentParserExtensions = new ExtensionCloudParserProvider().getCloudParser();
        // The cast requires the deployable to be a Deployment; any other Deployable type fails
        // here with a ClassCastException.
        CloudDeploymentPropertiesParser parser = deploymentParserExtensions.getCloudDeploymentPropertiesParser(cloudInfo
                .getCloudType(), cloudInfo.getVersion(), ((Deployment) deployable).getHypervisor());
        // if parser is not found, skip the step
        if (parser == null) {
            Log.getInstance().fine("Can not found a parser capacity check step skipped");
            return;
        }
        DeploymentTarget target = cloud.getTargetService().getTargetByCloudId(
                deploymentDefinition.getTarget().getId());
        // if target is not found, skip the step
        if (target == null) {
            Log.getInstance().fine("Can not found a deployment target check step skipped");
            return;
        }

        // Demand scales linearly with the instance count: 2 CPUs per instance with 3 instances
        // gives 6.
        float requiredCPU = parser.getCpuNumber(deployable) * deploymentDefinition.getInstances();
        float requiredMem = parser.getMemSize(deployable) * deploymentDefinition.getInstances();
        
        float targetFreeCpu = FloatCalculateUtils.sub(target.getTotalCPU(), target.getUsedCPU());
        float targetFreeMem = FloatCalculateUtils.sub(target.getTotalMEM(), target.getUsedMEM());
        // The comparison is strict, so demand equal to free capacity passes: with total 16 and
        // used 10, free is 6, so 6 required fits while 8 required throws. Because CPU is tested
        // first, a target short on both only reports the CPU shortage.
        if (Float.compare(requiredCPU, targetFreeCpu)>0) {
            throw new DeploymentPreparationException(
                    Messages.getInstance(),
                    "exception.deployment.preparation.cpu.not.enough",
                    new Object[] { target.getName(), requiredCPU, target.getTotalCPU(), target.getUsedCPU() });
        }
        if (Float.compare(requiredMem, targetFreeMem)>0) {
            throw new DeploymentPreparationException(
                    Messages.getInstance(),
                    "exception.deployment.preparation.mem.not.enough",
                    new Object[] { target.getName(), requiredMem, target.getTotalMEM(), target.getUsedMEM() });
        }
    }

}
