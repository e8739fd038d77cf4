/*
 * Removes from the deployment definition each property whose name contains reservedstorage or
 * remoterestartcapable. Matching is by substring, so a name with text around either word is
 * removed too, and properties without a name are skipped.
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Power virtual machine deployments related RemoteRestart property.
 * 
 *
 */
public class PowerRemoteRestartPropertyClassifier extends AbstractProcessingStep {

    private final String reservedstorageClassfier = "reservedstorage";
    private final String remoteRestartClassfier = "remoterestartcapable";
    /**
     * Filled once in the constructor with the two substrings and read on every process call.
     */
    private List<String> classifierProperties = null;

    public PowerRemoteRestartPropertyClassifier() {
        classifierProperties = new ArrayList<String>();
        classifierProperties.add(reservedstorageClassfier);
        classifierProperties.add(remoteRestartClassfier);
    }

    /**
     * Process the step
     */
    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {
        // No super.process call is made here; the definition's property list is read and changed
        // directly.
        for (DeploymentProperty deploymentProperty : deployable.getDeploymentDefinition().getDeploymentProperties()) {

            for (String classifierProperty : classifierProperties) {
                if (deploymentProperty.getName() != null && deploymentProperty.getName().contains(classifierProperty)) {
                    deployable.getDeploymentDefinition().getDeploymentProperties().remove(deploymentProperty);
                }
            }

        }

    }
}
