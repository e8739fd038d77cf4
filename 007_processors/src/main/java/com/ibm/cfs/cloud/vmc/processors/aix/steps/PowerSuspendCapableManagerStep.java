/*
 * Sets the suspend-capable flag on a Deployment from its "suspendresume" property, which is looked
 * up only after the superclass has handled the deployable; a missing property or a null value
 * gives false, and deployables that are not Deployments are left unchanged.
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;

public class PowerSuspendCapableManagerStep extends AbstractProcessingStep {

   @Override
   public void process(Deployable deployable) throws DeploymentPreparationException {
      super.process(deployable);
      if (deployable instanceof Deployment) {
         DeploymentProperty suspendCapable = findDeploymentProperty("suspendresume");
         if (suspendCapable != null) {
            String suspendValue = suspendCapable.getValuesString();
            // The value is trimmed before parseBoolean, so " TRUE " gives true while any text
            // other than "true" in any case gives false.
            if (suspendValue != null) {
               ((Deployment) deployable).setSuspendCapable(Boolean.parseBoolean(suspendValue.trim()));
            } else {
               ((Deployment) deployable).setSuspendCapable(false);
            }
         } else {
            ((Deployment) deployable).setSuspendCapable(false);
         }
      }
   }
}
