/*
 * For host targets, checks the size chosen for each mapped disk against the free space of its
 * chosen storage pool, then rewrites the "storagemapping" values to record pool and size per disk.
 * getStorageMapping gathers disk ID to pool key from the "storagemapping-<id>" properties.
 * getNewDiskValueString follows the disk's JSON entry to the disk size property. The free size
 * comes from the "storagepools" option for that pool key. Both helpers call
 * refineDeploymentProperties, so the properties they read are marked as not needed in the cloud.
 * System pool targets pass validation but are left unchanged.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.VMControlTargetType;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sets the disk size based on its properties
 */
public class KVMDiskSizeSetter extends AbstractProcessingStep {

    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {

        super.process(deployable);
        Log.getInstance().finer("Enter resize disk processor");

        // A missing target or target type is an IllegalArgumentException; any type other than
        // system pool or host is a DeploymentPreparationException.
        if (null == deploymentDefinition.getTarget() || null == deploymentDefinition.getTarget().getType()) {
            throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.deploymenttarget.null"));
        } else if (!VMControlTargetType.SYSTEM_POOL.equals(deploymentDefinition.getTarget().getType())
                && !VMControlTargetType.HOST.equals(deploymentDefinition.getTarget().getType())) {
            throw new DeploymentPreparationException(Messages.getInstance(), "illegal.argument.deploymenttarget.invalid");
        }

        // Disk sizes are only adjusted here when the target is a host.
        if (!VMControlTargetType.HOST.equals(deploymentDefinition.getTarget().getType())) {
            return;
        }

        DeploymentProperty mappingProp = deploymentProperties.findByName("storagemapping");
        if (null == mappingProp) {
            Log.getInstance()
                    .finer(
                            "The deployment customization properties for this image did not contain a 'storagemappings' property. Multi-disk processing will be skipped. This may be due to a new version of the Cloud management system.");
            return;
        }

        Map<String, String> mapping = getStorageMapping();
        List<String> newValues = new ArrayList<String>();
        for (String diskId : mapping.keySet()) {
            String newDiskValueString = getNewDiskValueString(diskId, mappingProp);
            DeploymentProperty storagePoolProperty = deploymentProperties.findByName("storagepools");
            // The pool key stored for this disk selects the pool's option. Its value is a JSON
            // array whose fourth object carries the free size.
            String storagePoolString = storagePoolProperty.getOptions().get(mapping.get(diskId));
            String freeSizeString;
            try {
                JSONArray ja = new JSONArray(storagePoolString);
                freeSizeString = ja.getJSONObject(3).optString("value");
                if (freeSizeString == null) {
                    throw new DeploymentPreparationException(Messages.getInstance(), "illegal.argument.deployment.storagemapping.invalid");
                }
            } catch (JSONException e) {
                throw new DeploymentPreparationException(Messages.getInstance(), "illegal.argument.deployment.storagemapping.invalid");
            }
            float freeSize;

            freeSize = Float.parseFloat(freeSizeString);

            // Only for the KVM hypervisor is the free size scaled by 1024 before comparing, e.g. a
            // pool reporting "20" allows a disk value up to 20480.
            if (Deployable.Hypervisor.KVM.name().equals(deployable.getHypervisor())) {
                freeSize *= 1024;
            }

            if (Float.parseFloat(newDiskValueString) > freeSize) {
                throw new DeploymentPreparationException(Messages.getInstance(), "exception.new.disk.size.too.large");
            }
            
            // Example: disk ID "1", pool key "pool2" and size "4096" give
            // "[1]=assignedStorage:storagepools[pool2];disksize:4096".
            String newVal = new StringBuilder("[").append(diskId).append("]=").append("assignedStorage").append(":")
                    .append("storagepools").append("[").append(mapping.get(diskId)).append("];disksize:").append(newDiskValueString).toString();
            newValues.add(newVal);
        }
        // Old values are cleared only after every disk has passed the size check, so a rejected
        // size leaves the mapping as it was.
        mappingProp.clearValues();

        for (String newValue : newValues) {
            mappingProp.addValue(newValue);
        }

        mappingProp.touch();
        Log.getInstance().finer("Exit resize disk processor.");

    }

    /**
     * Marks each named property that exists as not needed in the cloud; names with no matching
     * property are skipped.
     */
    private void refineDeploymentProperties(String[] propNames) {
        for (String propName : propNames) {
            DeploymentProperty property = deploymentProperties.findByName(propName);
            if (property != null) {
                property.setNeededInCloud(false);
            }
        }

    }

    /**
     * Builds a map from disk ID to selected pool key out of properties named
     * "storagemapping-<id>". The ID is the text after the first hyphen up to any next one, e.g.
     * "storagemapping-3" gives "3". A property with no values is rejected, and a repeated ID keeps
     * the last value read.
     */
    private Map<String, String> getStorageMapping() throws DeploymentPreparationException {
        Map<String, String> mapping = new HashMap<String, String>();
        for (DeploymentProperty deploymentProperty : deploymentProperties) {
            if (deploymentProperty.getName().startsWith("storagemapping-")) {
                String[] propertyAndKey = deploymentProperty.getName().split("-");
                String key = propertyAndKey[1];
                if (deploymentProperty.getValues().isEmpty()) {
                    throw new DeploymentPreparationException(Messages.getInstance(), "exception.specific.storagemapping.invalid");
                }
                mapping.put(key, deploymentProperty.getValuesString());
                refineDeploymentProperties(new String[] { "storagemapping-" + key });
            }
        }
        return mapping;
    }

    /**
     * Reads the disk's JSON entry from the mapping options and takes its first object's "value" as
     * the name of the disk size property, the one the disk property initiator step creates. It
     * marks that property not needed in the cloud and returns its values as a string, or null if
     * no such property exists.
     */
    private String getNewDiskValueString(String diskID, DeploymentProperty storageMappingProperty) throws DeploymentPreparationException {
        Map<String, String> sp = storageMappingProperty.getOptions();
        String oneElement = sp.get(diskID);
        try {
            JSONArray ja = new JSONArray(oneElement);
            String diskName = ja.getJSONObject(0).optString("value");
            if (diskName == null) {
                return null;
            }
            DeploymentProperty diskProperty = deploymentProperties.findByName(diskName);
            refineDeploymentProperties(new String[] { diskName });
            return (diskProperty != null) ? diskProperty.getValuesString() : null;
        } catch (JSONException e) {
            throw new DeploymentPreparationException(Messages.getInstance(), "illegal.argument.deployment.storagemapping.invalid");
        }
    }

}
