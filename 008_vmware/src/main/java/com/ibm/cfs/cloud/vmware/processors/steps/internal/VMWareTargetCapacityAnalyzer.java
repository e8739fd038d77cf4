/*
 * Rejects a deployment when its target lacks enough free CPU or memory. The check runs only when
 * com.ibm.cfs.resource.check.enable is exactly "true" in the deployment configuration. process
 * finds the target through the cloud given to the constructor and reads the required amounts from
 * the vmware.cpu and vmware.memory properties. It then compares them with each target's total
 * minus used.
 */
package com.ibm.cfs.cloud.vmware.processors.steps.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudDeploymentPropertiesParser;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmware.internal.Messages;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.util.FloatCalculateUtils;

/**
 * Determines whether there are enough cpu and memory to complete deployment
 */
public class VMWareTargetCapacityAnalyzer extends AbstractProcessingStep implements CloudDeploymentPropertiesParser
{
    /**
     * process dereferences this once the check is enabled, so such instances need the Cloud
     * constructor.
     */
    private Cloud cloud = null;
    private static final String RESOURCE_CHECK_ENABLE_KEY = "com.ibm.cfs.resource.check.enable";    

    /**
     * Default constructor.
     */
    public VMWareTargetCapacityAnalyzer()
    {
        // nothing to do
    }

    /**
     * Initializing Cloud object from Cloud with this constructor!
     * @param cloud
     */
    public VMWareTargetCapacityAnalyzer(Cloud cloud)
    {
        this.cloud = cloud;
    }

  
    @Override
    public void process(Deployable deployment) throws DeploymentPreparationException
    {

        // Any other value, including "TRUE" or an absent key, skips the check before super.process
        // runs.
        if(!"true".equals(ConfigFileManager.getInstance().deploymentConfig().getProperty(RESOURCE_CHECK_ENABLE_KEY)))
        {
            return;
        }
        super.process(deployment);
        // The target is resolved from the id of the target in the deployment definition the base
        // step loaded.
        DeploymentTarget target = cloud.getTargetService().getTargetByCloudId(deploymentDefinition.getTarget().getId());
        float requiredCPU = getCpuNumber(deployment);
        float requiredMem = getMemSize(deployment);
        
        // calculate free CPU and memory
        float targetFreeCpu = FloatCalculateUtils.sub(target.getTotalCPU(), target.getUsedCPU());
        // Free capacity is total minus used; for example, total 8 and used 6 leave 2.
        float targetFreeMem = FloatCalculateUtils.sub(target.getTotalMEM(), target.getUsedMEM());
        
        // compare CPU and Mem with total and used
        if(Float.compare(requiredCPU, targetFreeCpu) > 0)
        {
            // Thrown only when the requirement is strictly greater than free capacity, so 2
            // required of 2 free passes while 3 fails.
            throw new DeploymentPreparationException(Messages.getInstance(), "exception.deployment.preparation.cpu.not.enough" 
                    , new Object[]{target.getName(), requiredCPU, target.getTotalCPU(), target.getUsedCPU()});
        }
        if(Float.compare(requiredMem, targetFreeMem) > 0)
        {
            throw new DeploymentPreparationException(Messages.getInstance(), "exception.deployment.preparation.mem.not.enough" 
                    , new Object[]{target.getName(), requiredMem, target.getTotalMEM(), target.getUsedMEM()});
        }
    }


    /* (non-Javadoc)
     * @see com.ibm.cfs.cloud.CloudDeploymentPropertiesParser#getCpuNumber()
     */
    public float getCpuNumber(Deployable deployable)
    {
        DeploymentProperty cpuProp = deployable.getDeploymentDefinition().getDeploymentProperties().findByName("vmware.cpu");
        // A missing property or non-numeric value ends in an unchecked exception rather than
        // DeploymentPreparationException.
        return Float.parseFloat(cpuProp.getValuesString());
    }


    /* (non-Javadoc)
     * @see com.ibm.cfs.cloud.CloudDeploymentPropertiesParser#getMemSize()
     */
    public float getMemSize(Deployable deployable)
    {
        DeploymentProperty memProp = deployable.getDeploymentDefinition().getDeploymentProperties().findByName("vmware.memory");
        return Float.parseFloat(memProp.getValuesString());
    }


}
