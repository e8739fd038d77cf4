/*
 * When a property whose name contains "remoterestartcapable" has the value "true", appends two
 * optional BOOLEAN properties set to "true": "autoselectreservedstorage", which gets an empty
 * Rules object, and "remoteRestart".
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

public class RemoteRestartCapable extends AbstractProcessingStep {

   @Override
   public void process(Deployable deployable) throws DeploymentPreparationException {

      for (DeploymentProperty deploymentProperty : deployable.getDeploymentDefinition().getDeploymentProperties()) {
         if (deploymentProperty.getName() != null && deploymentProperty.getName().contains("remoterestartcapable")) {

            // The comparison is exact and case-sensitive, so "True" or "TRUE" adds nothing.
            if (deploymentProperty.getValuesString().equals("true")) {
               DeploymentProperty autoSelectReservedStorage = new DeploymentProperty();
               autoSelectReservedStorage.setName("autoselectreservedstorage");
               autoSelectReservedStorage.setValue("true");
               autoSelectReservedStorage.setType(DeploymentProperty.PropertyType.BOOLEAN);
               autoSelectReservedStorage.setRequired(false);
               DeploymentProperty.Rules rule = new DeploymentProperty.Rules();
               autoSelectReservedStorage.setRules(rule);

               deployable.getDeploymentDefinition().getDeploymentProperties().add(autoSelectReservedStorage);
               
               DeploymentProperty remoteRestartProperty = new DeploymentProperty();
               remoteRestartProperty.setValue("true");
               remoteRestartProperty.setType(DeploymentProperty.PropertyType.BOOLEAN);
               remoteRestartProperty.setRequired(false);
               remoteRestartProperty.setName("remoteRestart");
               deployable.getDeploymentDefinition().getDeploymentProperties().add(remoteRestartProperty);
               
               // Leaving the loop here adds the pair only once, even when several properties
               // match, and stops iterating the list that was just appended to.
               break;
            }
         }
      }
   }

}
