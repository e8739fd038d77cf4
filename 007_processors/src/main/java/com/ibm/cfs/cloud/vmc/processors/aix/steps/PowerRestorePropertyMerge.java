package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.VirtualServer;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Merges the updated deployment property values into the deployment definition of the original backup.
 * 
 **/
// for virtualnetworks, query network port instance id, and filter all options whose instance id is the same, and add the value to virtualnetworks

// for other properties, just = updated value if the property name matchs. 

public class PowerRestorePropertyMerge extends AbstractProcessingStep {

   /**
    * Restores onto the backup's deployment definition and then makes it the deployable's
    * definition. Only properties whose names match are merged, and the image is taken from the
    * current request.
    */
   @Override
   public void process(Deployable deployable) throws DeploymentPreparationException {

      // The casts and get(0) calls assume the deployable is a Deployment with at least one virtual
      // server, whose first server has at least one backup.
      DeploymentDefinition originalDeploymentDefinition =
         (((Deployment) deployable).getVirtualServers().get(0)).getBackups().get(0).getDeploymentDefinition();

      // The original definition must hold a "virtualnetworks" property. Its values are rebuilt
      // below from the split "virtualnetworks-N" properties.
      DeploymentProperty virtualNetworks = originalDeploymentDefinition.getDeploymentProperties().findByName("virtualnetworks");

      //start fresh on this property.
      virtualNetworks.clearValues();

      // Each updated property is checked against every original property, so every original with
      // the same name receives its value.
      for (DeploymentProperty updatedDeploymentProperty : deployable.getDeploymentDefinition().getDeploymentProperties()) {
         for (DeploymentProperty originalDeploymentProperty : originalDeploymentDefinition.getDeploymentProperties()) {
            if (updatedDeploymentProperty.getName() != null && updatedDeploymentProperty.getName().equals(originalDeploymentProperty.getName())) {

               Log.getInstance().fine(
                  "The original value of property " + originalDeploymentProperty.getName() + " is " + originalDeploymentProperty.getValuesString());
               // Split network properties do not overwrite anything. Instead, the option whose
               // last colon segment matches the original value's last segment is added to
               // "virtualnetworks".
               if (updatedDeploymentProperty.getName().contains("virtualnetworks-")) {
                  // get instance id for virtual network port in the original deployment property, and find the new a value with the same instance id.
                  String[] networkIds = originalDeploymentProperty.getValuesString().split(":");
                  // Example: an original value "x:y:7" gives networkId "7".
                  String networkId = networkIds[networkIds.length - 1];
                  for (Map.Entry<String, String> nicEntry : updatedDeploymentProperty.getOptions().entrySet()) {
                     String nic = nicEntry.getKey();
                     // This uses the original value's segment count as the index. An option key
                     // with fewer colon segments throws ArrayIndexOutOfBoundsException.
                     String updatedNetworkId = nic.split(":")[networkIds.length - 1];

                     if (networkId.equals(updatedNetworkId)) {
                        virtualNetworks.addValue(nic);
                        Log.getInstance().fine("The orginal vlan ID is: " + networkId + " and the new network ID is: " + nic);
                        // Only the first matching option is added for each split property.
                        break;
                     }
                  }

               }

               else {
                  // Multiple values are copied one by one. A single value, or none, goes through
                  // setValue with the joined string.
                  if (updatedDeploymentProperty.getValues().size() > 1) {
                     originalDeploymentProperty.clearValues();
                     for (String value : updatedDeploymentProperty.getValues()) {
                        originalDeploymentProperty.addValue(value);
                     }
                  } else {
                     originalDeploymentProperty.setValue(updatedDeploymentProperty.getValuesString());
                  }
               }
               Log.getInstance().fine(
                  "The restored value of property " + originalDeploymentProperty.getName() + " is " + originalDeploymentProperty.getValuesString());

            }

         }
      }
      // set back the image info of the newest image
      originalDeploymentDefinition.setImage(deployable.getDeploymentDefinition().getImage());
      ((Deployment) deployable).setDeploymentDefinition(originalDeploymentDefinition);
   }

}
