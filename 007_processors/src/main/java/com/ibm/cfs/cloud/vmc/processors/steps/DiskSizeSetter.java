/*
 * Rewrites the storagemapping deployment property for host targets so that each disk entry also
 * carries a requested disk size. It does this only after checking that every mapping option marks
 * the disk changeable and that each size fits its pool's free space. process validates the target,
 * then getStorageMapping gathers the storagemapping-<id> properties into a disk-to-pool map.
 * getNewDiskValueString then reads each disk's new size from the property named in the mapping
 * options. All of this works on the inherited deploymentDefinition and deploymentProperties
 * fields, read after super.process, and a SYSTEM_POOL target passes through with no property
 * changed.
 */
package com.ibm.cfs.cloud.vmc.processors.steps;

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
import java.util.Set;

/**
 * To set new disk size 
 *
 */
public class DiskSizeSetter extends AbstractProcessingStep {

    /* (non-Javadoc)
     * @see com.ibm.cfs.cloud.processors.AbstractProcessingStep#process
     *     (com.ibm.cfs.core.resources.Deployable)
     */
    public void process(Deployable deployable)
        throws DeploymentPreparationException {
        super.process(deployable);
        Log.getInstance().finer( "Enter resize disk processor" );
		if (deploymentDefinition.getTarget() != null) {
			if (deploymentDefinition.getTarget().getType() != null) {
				// Only SYSTEM_POOL and HOST are accepted and any other type fails preparation; a
				// SYSTEM_POOL target skips the HOST block below and leaves the method without
				// touching any property.
				if (!VMControlTargetType.SYSTEM_POOL.equals(deploymentDefinition
						.getTarget().getType())
						&& !VMControlTargetType.HOST.equals(deploymentDefinition
								.getTarget().getType())) {
					throw new DeploymentPreparationException(Messages.getInstance(), 
							"illegal.argument.deploymenttarget.invalid");
				}
				if (VMControlTargetType.HOST.equals(deploymentDefinition.getTarget()
						.getType())) {
					// need to verify if the "storagemapping" property exists on initial deployment
					DeploymentProperty mappingProp = deploymentProperties
							.findByName("storagemapping");
					// With no storagemapping property there is nothing to resize, so the step ends
					// without error and without the exit log line.
					if (mappingProp == null) {
						Log.getInstance().finer(
								"The deployment customization properties for"
										+ " this image did not contain a "
										+ "'storagemappings' property. Multi-disk processing"
										+ " will be skipped. This may be due to a new version of the Cloud"
										+ " management system.");
						return;
					}
					//resize is only available to image's deployment definition;
					boolean isResizeable = true;
					// Each option value is parsed as a JSON array whose object at index 1 carries
					// "changeable"; any value other than "true", including an absent key, turns
					// resizing off for every disk, and any JSONException becomes an
					// invalid-storagemapping error.
					Map<String, String> options = mappingProp.getOptions();
					Set<String> keySet = options.keySet();
					for (String oneKey : keySet) {
						String oneElement = options.get(oneKey);
						try {
							JSONArray jsonArray = new JSONArray(oneElement);
							String resizeAvailable = jsonArray.getJSONObject(
									1).optString("changeable");
							if (!resizeAvailable.equals("true")) {
								Log
										.getInstance().finer(
												"Disk resize is not available for this image "
														+ deployable
																.getDeploymentDefinition()
																.getImage()
																.getCloudName()
														+ ".");
								// The loop keeps going instead of breaking, so later options are
								// still parsed and a malformed one still throws.
								isResizeable = false;
							}
						} catch (JSONException e) {
							throw new DeploymentPreparationException(Messages
									.getInstance(),
									"illegal.argument.deployment.storagemapping.invalid");
						}
					}

					// The hypervisor test ignores case and only picks the pool table name:
					// "poolstorages" for the PowerVM constant, "storagepools" otherwise.
					boolean bPowerVM = false;
					String hypervisor = deployable.getHypervisor();
					if (hypervisor.equalsIgnoreCase(Deployable.Hypervisor.PowerVM.name())) {
						bPowerVM = true;
					}
					// getStorageMapping already hides each storagemapping-<id> property from the
					// cloud here, whether or not resizing turns out to be allowed.
					Map<String, String> mapping = getStorageMapping();

					List<String> newValues = new ArrayList<String>();
					for (String diskId : mapping.keySet()) {
						// When resizing is off every disk is skipped, so newValues stays empty,
						// the existing mapping values are kept, and the property is still touched
						// below.
						if(!isResizeable) continue;
						String poolStorageTableName = bPowerVM ? "poolstorages"
								: "storagepools";
						// A null result means no size property was found for this disk, which is
						// treated as an invalid mapping.
						String newDiskValueString = getNewDiskValueString(diskId);
						if (newDiskValueString == null)
							throw new DeploymentPreparationException(
								Messages.getInstance(),
								"illegal.argument.deployment.storagemapping.invalid");
						DeploymentProperty storagePoolProperty = deploymentProperties
								.findByName(poolStorageTableName);
						// The pool table's option keyed by the disk's pool name is a JSON array
						// whose object at index 3 holds the pool's free size under "value".
						String storagePoolString = storagePoolProperty
								.getOptions().get(mapping.get(diskId));
						String freeSizeString;
						try {
							JSONArray jsonArray = new JSONArray(storagePoolString);
							freeSizeString=jsonArray.getJSONObject(3).optString("value");
							if(freeSizeString==null || freeSizeString.length()==0)
								throw new DeploymentPreparationException(
									Messages.getInstance(),
									"illegal.argument.deployment.storagemapping.invalid");

						} catch (JSONException e) {
							throw new DeploymentPreparationException(Messages
									.getInstance(),
									"illegal.argument.deployment.storagemapping.invalid");
						}
						// A non-numeric free size or new size raises NumberFormatException here,
						// which is not turned into a DeploymentPreparationException.
						float freeSize=Float.parseFloat(freeSizeString);
						// This test is case-sensitive, unlike the PowerVM one; for KVM a free size
						// of "20" becomes 20480, so a new size of "10240" passes while "30000" is
						// rejected as too large.
						if(Deployable.Hypervisor.KVM.name().equals(deployable.getHypervisor())){
							freeSize=freeSize*1024;
						}
						if (Float.parseFloat(newDiskValueString) > freeSize) {
							throw new DeploymentPreparationException(Messages
									.getInstance(),
									"exception.new.disk.size.too.large");
						}
						// For disk "1" on pool "vg1" with size "2048" under PowerVM this yields
						// "[1]=assignedStorage:poolstorages[vg1];disksize:2048".
						String newVal = "[" + diskId + "]=" + "assignedStorage"
								+ ":" + poolStorageTableName + "["
								+ mapping.get(diskId) + "];disksize:"
								+ newDiskValueString;
						newValues.add(newVal);
					}
					// Old values are replaced only when at least one new entry was built.
					if (!newValues.isEmpty()) {
						mappingProp.clearValues();
					}
					for (String newValue : newValues) {
						mappingProp.addValue(newValue);
					}
					mappingProp.touch();
					Log.getInstance().finer( "Exit resize disk processor." );
					return;
				}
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
     * Marks each named property as not needed in the cloud; names with no matching property are
     * skipped.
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
            // The key is the segment after the first dash, so "storagemapping-disk2" gives "disk2"
            // and "storagemapping-a-b" gives only "a"; a repeated key overwrites the earlier
            // entry, and a property with no values aborts preparation.
            if (deploymentProperty.getName().startsWith("storagemapping-")) {
                String[] propertyAndKey = deploymentProperty.getName()
                    .split("-");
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

	/**
	 * The disk's option in storagemapping is a JSON array whose object at index 0 names, under
	 * "value", the property that holds the new size; that property's values string is returned, or
	 * null when it does not exist.
	 */
	private String getNewDiskValueString(String diskID)
			throws DeploymentPreparationException {
		// get the disk size from the storage mapping
		DeploymentProperty storagepoolProp = deploymentProperties
				.findByName("storagemapping");
		Map<String, String> options = storagepoolProp.getOptions();
		String oneElement = options.get(diskID);
		try {
			JSONArray jsonArray = new JSONArray(oneElement);
			String diskName = jsonArray.getJSONObject(0).optString("value");
			if (diskName == null) {
				return null;
			}
			// get the new disk size value
			DeploymentProperty diskProperty = deploymentProperties
					.findByName(diskName);
			// This runs before the null check, so the size property is hidden from the cloud
			// whenever it exists, even if resizing is later refused.
			refineDeploymentProperties(new String[] { diskName });
			if (diskProperty != null) {
				return diskProperty.getValuesString();
			}
			return null;
		} catch (JSONException e) {
			throw new DeploymentPreparationException(Messages.getInstance(),
					"illegal.argument.deployment.storagemapping.invalid");
		}
	}
}
