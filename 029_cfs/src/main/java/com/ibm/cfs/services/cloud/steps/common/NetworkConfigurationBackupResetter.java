/*
 * Runs the base step, then clears the origin values of every NETWORK-classified property that has
 * one, dropping what the backup step stored. Properties with a null origin value or another
 * classification are left as they are.
 */
package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.services.cloud.internal.Log;

public class NetworkConfigurationBackupResetter extends AbstractProcessingStep {
    
    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {
        super.process(deployable);
        
        for (DeploymentProperty deploymentProperty : deploymentProperties) {
            if (deploymentProperty.getClassification() != null && deploymentProperty.getClassification().equals(DeploymentProperty.Classification.NETWORK)) {
                String value = deploymentProperty.getOriginValueString();
                // An empty-string origin is not null, so it is cleared as well.
                if(value != null){
                    Log.getInstance().finer("Clear backup property:"+deploymentProperty.getName()+"value:"+deploymentProperty.getOriginValueString());
                    deploymentProperty.clearOriginValues();
                }
            }
        }
    }

}
