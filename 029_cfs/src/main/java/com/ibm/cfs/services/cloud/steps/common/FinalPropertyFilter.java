package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.services.cloud.internal.Log;

/**
 * This step removes properties that have not been touched by other preparation steps 
 * or do not have a valid value.
 */
public class FinalPropertyFilter extends AbstractProcessingStep {

    @Override
    public void process(Deployable deployment) throws DeploymentPreparationException {
        super.process(deployment);
        disableUntouchedProperties();
    }

    /**
     * Marks properties without a valid value, and untouched properties other than "priority",
     * as not needed in the cloud.
     */
    private void disableUntouchedProperties() {
        for (DeploymentProperty deploymentProperty : deploymentProperties) {
            // Validity is checked first, so a property without a valid value is flagged even if it
            // is touched or named "priority".
            if (!hasValidValue(deploymentProperty)) {
                Log.getInstance().fine(new StringBuilder("Removed empty property \"")
                        .append(deploymentProperty.getName()).append("\".").toString());
                // Properties are only flagged, never removed, so the collection is not modified
                // while it is iterated.
                deploymentProperty.setNeededInCloud(false);
            }
            else if (!"priority".equals(deploymentProperty.getName())) {
                // Only valid non-priority properties reach here, so a valid "priority" property
                // stays needed even when untouched.
                if (!deploymentProperty.isTouched()) {
                    Log.getInstance().fine(new StringBuilder("Removed untouched property \"")
                            .append(deploymentProperty.getName()).append("\".").toString());
                    deploymentProperty.setNeededInCloud(false);
                }
            }
        }
    }
}
