/*
 * For HOST targets, rebuilds the storagemapping property so that each disk entry names the pool it
 * is assigned to in the hypervisor's pool table. For SYSTEM_POOL targets it only marks the
 * storage-related properties as not needed in the cloud. process checks the target type, then
 * getStorageMapping turns the storagemapping-<id> properties into a disk-to-pool map, and the
 * rebuilt values replace the old ones. These steps run on the inherited deploymentProperties and
 * deploymentDefinition read after super.process. A null target or null type throws
 * IllegalArgumentException.
 */
package com.ibm.cfs.cloud.vmc.processors.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.VMControlTargetType;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This processor  handles properties associated with deploying
 * to multiple disks.
 */
public class MultiDiskDeploymentProcessStep extends AbstractProcessingStep {

    /* (non-Javadoc)
     * @see com.ibm.cfs.cloud.processors.AbstractProcessingStep#process
     *     (com.ibm.cfs.core.resources.Deployable)
     */
    public void process(Deployable deployable)
        throws DeploymentPreparationException {
        super.process(deployable);
		if (deploymentDefinition.getTarget() != null) {
			if (deploymentDefinition.getTarget().getType() != null) {
				// Only SYSTEM_POOL and HOST are accepted; any other type fails preparation.
				if (!VMControlTargetType.SYSTEM_POOL.equals(deploymentDefinition
						.getTarget().getType())
						&& !VMControlTargetType.HOST.equals(deploymentDefinition
								.getTarget().getType())) {
					throw new DeploymentPreparationException(Messages.getInstance(),
							"illegal.argument.deploymenttarget.invalid");
				}
				// After the check above, this branch handles only HOST targets.
				if (!VMControlTargetType.SYSTEM_POOL.equals(deploymentDefinition
						.getTarget().getType())) {
					// need to verify if the "storagemapping" property exists on
					// initial deployment
					DeploymentProperty mappingProp = deploymentProperties
							.findByName("storagemapping");
					// Returning here skips the hiding step, so the pool and existing-disk
					// properties stay needed in the cloud when there is no mapping.
					if (mappingProp == null) {
						Log.getInstance().finer(
								"The deployment customization properties for"
										+ " this image did not contain a "
										+ "'storagemappings' property. Multi-disk processing"
										+ " will be skipped. This may be due to a new version of the Cloud"
										+ " management system.");
						return;
					}
					boolean bPowerVM = false;
					String hypervisor = deployable.getHypervisor();
					if (hypervisor.equalsIgnoreCase(Deployable.Hypervisor.PowerVM.name())) {
						bPowerVM = true;
					}
					Map<String, String> mapping = getStorageMapping();
					List<String> newValues = new ArrayList<String>();
					// For disk "1" mapped to "vg1" with a hypervisor other than PowerVM this
					// yields "[1]=assignedStorage:storagepools[vg1]"; entries follow HashMap
					// iteration order.
					for (String diskId : mapping.keySet()) {
						String poolStorageTableName = bPowerVM ? "poolstorages"
								: "storagepools";
						String newVal = "[" + diskId + "]=" + "assignedStorage"
								+ ":" + poolStorageTableName + "["
								+ mapping.get(diskId) + "]";
						newValues.add(newVal);
					}
					// re-assemble the mapping 
					mappingProp.clearValues();
					// The mapping was cleared without a condition just above, so with no
					// storagemapping-<id> properties it is left with no values.
					for (String newValue : newValues) {
						mappingProp.addValue(newValue);
					}
					// storagemapping itself stays needed in the cloud on this path, unlike the
					// SYSTEM_POOL path below.
					refineDeploymentProperties(new String[] { "storagepools",
							"poolstorages", "existingdisks" });
					mappingProp.touch();
					return;
				}
				// SYSTEM_POOL: the mapping is not rebuilt and all four storage properties,
				// storagemapping included, are hidden from the cloud.
				refineDeploymentProperties(new String[] { "storagepools",
						"poolstorages", "existingdisks", "storagemapping"});
			} else {
				throw new IllegalArgumentException(Messages.getInstance().getString(
				"illegal.argument.deploymenttarget.null"));
			}
		} else {
			throw new IllegalArgumentException(Messages.getInstance().getString(
					"illegal.argument.deploymenttarget.null"));
		}

    }

    /**
     * Properties named here but absent are skipped without error.
     */
    private void refineDeploymentProperties(String[] propNames) {
        for (String propName : propNames) {
            DeploymentProperty property = deploymentProperties
                .findByName(propName);
            if (property != null) {
                property.setNeededInCloud(false);
            }
        }
    }

    /**
     * This will extract the storage mapping properties and set them to not be
     * needed in the cloud
     *
     * @return A map from disk ID to storage pool/Volume Group name of storage
     *         mapping.
     * @throws DeploymentPreparationException  Thrown if there is a problem in processing the mapping
     */
    private Map<String, String> getStorageMapping()
        throws DeploymentPreparationException {
        Map<String, String> mapping = new HashMap<String, String>();
        for (DeploymentProperty deploymentProperty : deploymentProperties) {
            if (deploymentProperty.getName().startsWith("storagemapping-")) {
                String[] propertyAndKey = deploymentProperty.getName()
                    .split("-");
                // The key is the segment after the first dash, e.g. "storagemapping-disk2" gives
                // "disk2"; a later property with the same key overwrites the earlier one, and
                // empty values abort preparation.
                String key = propertyAndKey[1];
                if (deploymentProperty.getValues().isEmpty()) {
                    throw new DeploymentPreparationException(
                        Messages.getInstance(),
                        "exception.specific.storagemapping.invalid");
                }
                mapping.put(key, deploymentProperty.getValuesString());
                refineDeploymentProperties(
                    new String[] { "storagemapping-" + key });
            }
        }
        return mapping;
    }
}
