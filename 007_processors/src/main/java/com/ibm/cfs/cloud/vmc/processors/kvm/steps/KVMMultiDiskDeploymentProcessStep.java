/*
 * Prepares a KVM deployment's storage properties from the deployment definition of the image
 * behind the deployment's first backup. `process` resolves that image, loads its definition and
 * makes that definition's properties the working set in the inherited `deploymentDefinition` and
 * `deploymentProperties` fields. For a HOST target it rebuilds the `storagemapping` values from
 * the per-disk `storagemapping-<key>` properties. For a SYSTEM_POOL target it skips the rebuild.
 * In both cases it marks storage-related properties as not needed in the cloud, then copies the
 * definition's `storagemapping` values onto the deployable's own property. `getStorageMapping` and
 * `refineDeploymentProperties` read `deploymentProperties`, so they only work after `process` has
 * assigned it.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.VMControlTargetType;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KVMMultiDiskDeploymentProcessStep extends AbstractProcessingStep {
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private ImageLibraryServices imageLibrary;

    public KVMMultiDiskDeploymentProcessStep(final ImageLibraryServices imageLibrary) {
        if (imageLibrary == null) {
            throw new IllegalArgumentException(MESSAGES
                .getString("illegal.argument.exception.powerinitialpropertydefaulter.image.library.service.null"));//$NON-NLS-1$
        }
        this.imageLibrary = imageLibrary;
    }

    @Override
    public void process(final Deployable deployable) throws DeploymentPreparationException {
        // The deployable must be a `Deployment` with at least one virtual server whose first entry
        // has at least one backup; otherwise the cast or `List.get(0)` throws before any check
        // runs.
        Image image =
            imageLibrary.getImageByCloudID((((Deployment)deployable).getVirtualServers()
                .get(0)).getBackups().get(0).getCloudId());
        if (image == null) {
            throw new DeploymentPreparationException(Messages.getInstance(), MESSAGES
                .getDetailedMessage("exception.image.element.null"));//$NON-NLS-1$
        }

        try {
            // The first lookup only maps the backup's cloud id to an image id; this second lookup
            // by that id supplies the image whose `getDeploymentDefinition` is used below. A
            // library failure is rethrown as a preparation error carrying the cause's message, the
            // image id and the deployable.
            image = imageLibrary.getImageWithDefinition(image.getId());
        } catch (ImageLibraryException e1) {
            throw new DeploymentPreparationException(
                Messages.getInstance(),
                MESSAGES
                    .getDetailedMessage("powerinitialpropertydefaulter.error.retrieving.default.image.deployment.definition",
                        new Object[] {e1.getMessage(), image.getId(), deployable}));//$NON-NLS-1$
        }

        DeploymentDefinition defaultDefinition = image.getDeploymentDefinition();
        // The fields are assigned directly from the image's definition instead of through
        // `super.process`, so later steps work on the image definition's properties, not on the
        // deployable's.
        deploymentDefinition = defaultDefinition;
        deploymentProperties = defaultDefinition.getDeploymentProperties();

        // A missing target or target type raises an unchecked `IllegalArgumentException`, not the
        // checked `DeploymentPreparationException` declared by `process`.
        if (deploymentDefinition.getTarget() == null || deploymentDefinition.getTarget().getType() == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString(
                "illegal.argument.deploymenttarget.null"));//$NON-NLS-1$
        } else if (!(VMControlTargetType.SYSTEM_POOL.equals(deploymentDefinition.getTarget().getType())) &&
            (!VMControlTargetType.HOST.equals(deploymentDefinition.getTarget().getType()))) {
            // Only SYSTEM_POOL and HOST targets get past this point.
            throw new DeploymentPreparationException(Messages.getInstance(),
                "illegal.argument.deploymenttarget.invalid");//$NON-NLS-1$
        } else {

            // Given the check above, this branch handles HOST targets only.
            if (!(VMControlTargetType.SYSTEM_POOL.equals(deploymentDefinition.getTarget().getType()))) {

                DeploymentProperty mappingProp = deploymentProperties.findByName("storagemapping");
                // The option keys of `storagemapping` are the disk ids that `getStorageMapping`
                // iterates, so the property must exist and have at least one option.
                if (mappingProp == null || mappingProp.getOptions().isEmpty() || mappingProp.getOptions().size() < 1) {
                    throw new DeploymentPreparationException(Messages.getInstance(),
                        "illegal.argument.deployment.storagemapping.invalid");//$NON-NLS-1$
                }
                boolean bPowerVM = false;
                String hypervisor = deployable.getHypervisor();
                // The deployable must report a hypervisor. It is compared case-insensitively with
                // the PowerVM enum constant's name.
                if (hypervisor.equalsIgnoreCase(Deployable.Hypervisor.PowerVM.name())) {
                    bPowerVM = true;
                }
                HashMap<String, String> mapping = getStorageMapping();

                List<String> newValues = new ArrayList<String>();
                // The keys come from a `HashMap`, so the rebuilt values follow hash iteration
                // order, not the order of the property's options.
                for (String diskId : mapping.keySet()) {
                    String poolStorageTableName = bPowerVM ? "poolstorages" : "storagepools";
                    // For example, disk id `disk1` mapped to `pool1` on a non-PowerVM hypervisor
                    // yields `[disk1]=assignedStorage:storagepools[pool1]`. On PowerVM the table
                    // name is `poolstorages` instead.
                    String newVal =
                        new StringBuilder("[").append(diskId).append("]=").append("assignedStorage").append(":")
                            .append(poolStorageTableName).append("[").append(mapping.get(diskId)).append("]")
                            .toString();
                    newValues.add(newVal);
                }

                // All existing values are dropped and replaced, so the property ends up with
                // exactly one value per mapped disk.
                mappingProp.clearValues();
                for (String newValue : newValues) {
                    mappingProp.addValue(newValue);
                }
                refineDeploymentProperties(new String[] {"storagepools", "poolstorages", "existingdisks"});

                mappingProp.touch();
            } else {
                // With a system pool there is no per-disk mapping, so `storagemapping` itself is
                // marked not needed in the cloud along with the other storage properties.
                refineDeploymentProperties(new String[] {"storagepools", "poolstorages", "existingdisks",
                    "storagemapping"});
            }

            // Restore the original storagemapping property values (multiple disks) on the deployable
            List<String> restoreProperties = new ArrayList<String>();
            restoreProperties.add("storagemapping");
            for (DeploymentProperty deploymentProperty : defaultDefinition.getDeploymentProperties()) {
                if (restoreProperties.contains(deploymentProperty.getName())) {
                    // The deployable's definition must contain a property with the same name; a
                    // missing one makes `findByName` return null here.
                    DeploymentProperty updatedDeploymentProperty =
                        deployable.getDeploymentDefinition().getDeploymentProperties().findByName(
                            deploymentProperty.getName());
                    // Several values are copied one by one after clearing. A single value, or
                    // none, is written through `setValue` with the joined values string.
                    if (deploymentProperty.getValues().size() > 1) {
                        updatedDeploymentProperty.clearValues();
                        for (String value : deploymentProperty.getValues()) {
                            updatedDeploymentProperty.addValue(value);
                        }
                    } else {
                        updatedDeploymentProperty.setValue(deploymentProperty.getValuesString());
                    }
                }
            }
        }
    }

    /**
     * Marks each named property as not needed in the cloud. Names with no matching property in
     * `deploymentProperties` are skipped silently.
     */
    private void refineDeploymentProperties(final String[] propNames) {
        for (String propName : propNames) {
            DeploymentProperty property = deploymentProperties.findByName(propName);
            if (property != null) {
                property.setNeededInCloud(false);
            }
        }
    }

    /**
     * Builds a map from each option key of `storagemapping` to the value string of the property
     * named `storagemapping-` plus that key. For example, key `disk1` reads property
     * `storagemapping-disk1`. Any key whose property is missing or has no values fails the whole
     * step.
     */
    private HashMap<String, String> getStorageMapping() throws DeploymentPreparationException {
        HashMap<String, String> mapping = new HashMap<String, String>();
        DeploymentProperty storagemappingProp = deploymentProperties.findByName("storagemapping");
        for (String key : storagemappingProp.getOptions().keySet()) {
            DeploymentProperty mappingProp = deploymentProperties.findByName("storagemapping-" + key);
            if (mappingProp == null || mappingProp.getValues().isEmpty()) {
                throw new DeploymentPreparationException(Messages.getInstance(),
                    "exception.specific.storagemapping.invalid");//$NON-NLS-1$
            }
            mapping.put(key, mappingProp.getValuesString());
            // Each per-disk property is consumed into the map and then marked not needed in the
            // cloud.
            refineDeploymentProperties(new String[] {"storagemapping-" + key});

        }
        return mapping;
    }

}
