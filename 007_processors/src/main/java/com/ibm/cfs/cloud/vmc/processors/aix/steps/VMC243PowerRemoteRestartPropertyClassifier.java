/*
 * Handles properties whose names contain "reservedstorage" or "remoterestartcapable" according to
 * the deployment target's type. For a HOST target every such property is removed from the
 * definition. For any other target each one is placed in the "remote.restart" category, with the
 * label localized for the user's locale. The constructor builds the list of name fragments that
 * both branches match against.
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.VMControlTargetType;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

import java.util.ArrayList;
import java.util.List;

public class VMC243PowerRemoteRestartPropertyClassifier extends AbstractProcessingStep {

   private final String reservedstorageClassfier = "reservedstorage";

   private final String remoteRestartClassfier = "remoterestartcapable";
   
   private List<String> classifierProperties = null;

   @Override
   public void process(Deployable deployable) throws DeploymentPreparationException {

      // The cast requires the target's type to be a VMControlTargetType.
      VMControlTargetType targetType = (VMControlTargetType) deployable.getDeploymentDefinition().getTarget().getType();
      // for host targets, remove the reserved storage and remote restart properties
      if (VMControlTargetType.HOST.equals(targetType)) {
         for (DeploymentProperty deploymentProperty : deployable.getDeploymentDefinition().getDeploymentProperties()) {
            for (String classifierProperty : classifierProperties) {
               // Matching is by substring, so a name holding both fragments matches twice; in the
               // else branch it then simply receives the same category twice.
               if (deploymentProperty.getName() != null && deploymentProperty.getName().contains(classifierProperty)) {
                  deployable.getDeploymentDefinition().getDeploymentProperties().remove(deploymentProperty);
               }
            }
         }
         // otherwise, put the properties into the remote restart category.
      } else {

         for (DeploymentProperty deploymentProperty : deployable.getDeploymentDefinition().getDeploymentProperties()) {
            for (String classifierProperty : classifierProperties) {
               if (deploymentProperty.getName() != null && deploymentProperty.getName().contains(classifierProperty)) {
                  // The category label comes from the "remote.restart" message key, resolved in
                  // the inherited userLocale.
                  deploymentProperty.setCategory(Messages.getInstance().getString(userLocale, "remote.restart"));
               }
            }
         }
      }
   }

   /**
    * The two fragments are added in this order, and the loops in process test them in the same
    * order.
    */
   public VMC243PowerRemoteRestartPropertyClassifier() {
      classifierProperties = new ArrayList<String>();
      classifierProperties.add(reservedstorageClassfier);
      classifierProperties.add(remoteRestartClassfier);
   }

}
