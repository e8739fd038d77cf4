package com.ibm.cfs.cloud.vmc.processors.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Adds one "storagemapping-&lt;diskId&gt;" property per disk of the "storagemapping" property, a
 * single selection among the storage pools of the pool table ("poolstorages" on PowerVM,
 * "storagepools" elsewhere). {@link MultiDiskDeploymentProcessStep} later folds the chosen pools
 * back into the mapping. Without a mapping or a pool table nothing is added; a per-disk property
 * already present is kept as it is.
 */
public class MultiDiskDeployPropertyInitiator extends AbstractProcessingStep {
    protected static final LocalizedMessages messages = Messages.getInstance();
    private static final String NLS_CATEGORY_STORAGE = "category.storage";

    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {
        super.process(deployable);

        DeploymentProperty mappingProp = deploymentProperties.findByName(VMCConstants.STORAGE_MAPPING);
        DeploymentProperty poolsProp = deploymentProperties.findByName(getPoolTableName(deployable));
        if (mappingProp == null || poolsProp == null || poolsProp.getOptions().isEmpty()) {
            Log.getInstance().finer("No storage mapping or storage pools: no per-disk storage properties are added.");
            return;
        }

        List<String> diskIds = new ArrayList<String>(mappingProp.getOptions().keySet());
        Collections.sort(diskIds);
        for (String diskId : diskIds) {
            String name = VMCConstants.STORAGE_MAPPING + "-" + diskId;
            if (deploymentProperties.findByName(name) != null) {
                continue;
            }
            DeploymentProperty diskProp = new DeploymentProperty();
            diskProp.setName(name);
            diskProp.setType(DeploymentProperty.PropertyType.SINGLE_SELECTION);
            for (Map.Entry<String, String> pool : poolsProp.getOptions().entrySet()) {
                diskProp.addOption(pool.getKey(), getFirstValue(pool.getValue(), pool.getKey()));
            }
            String pool = getAssignedPool(mappingProp, diskId);
            diskProp.setValue(pool != null ? pool : getDefaultPool(poolsProp));
            diskProp.setDescription(messages.getString(userLocale, "storage.mapping.disk.property.description",
                new Object[] {getFirstValue(mappingProp.getOptions().get(diskId), diskId)}));
            diskProp.setBasic(false);
            diskProp.setRequired(true);
            diskProp.setClassification(DeploymentProperty.Classification.STORAGE);
            diskProp.setCategory(messages.getString(userLocale, NLS_CATEGORY_STORAGE));
            deploymentProperties.add(diskProp);
        }
    }

    /**
     * @return "poolstorages" for a PowerVM deployable, "storagepools" for any other
     */
    protected String getPoolTableName(Deployable deployable) {
        return Deployable.Hypervisor.PowerVM.name().equalsIgnoreCase(deployable.getHypervisor())
            ? VMCConstants.POWERVM_STORAGEPOOLS : VMCConstants.KVM_STORAGEPOOLS;
    }

    /**
     * The pool a mapping value such as "[1]=assignedStorage:storagepools[pool1]" gives the disk,
     * or null when no value names the disk.
     */
    private String getAssignedPool(DeploymentProperty mappingProp, String diskId) {
        String prefix = "[" + diskId + "]=";
        for (String value : mappingProp.getValues()) {
            if (value != null && value.startsWith(prefix)) {
                int open = value.indexOf('[', prefix.length());
                int close = value.indexOf(']', open + 1);
                if (open > 0 && close > open) {
                    return value.substring(open + 1, close);
                }
            }
        }
        return null;
    }

    /**
     * The pool table's own value, else its first pool that is no rootvg, else its only pool.
     */
    private String getDefaultPool(DeploymentProperty poolsProp) {
        String value = poolsProp.getValuesString();
        if (value != null && poolsProp.getOptions().containsKey(value)) {
            return value;
        }
        for (String poolId : poolsProp.getOptions().keySet()) {
            if (!poolId.toLowerCase().contains("rootvg") || poolsProp.getOptions().size() == 1) {
                return poolId;
            }
        }
        return null;
    }

    /**
     * The "value" of the first entry of a table option (a JSON array), or the fallback.
     */
    private String getFirstValue(String tableOption, String fallback) {
        try {
            String value = new JSONArray(tableOption).getJSONObject(0).optString("value");
            return value == null || value.length() == 0 ? fallback : value;
        } catch (JSONException e) {
            return fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
