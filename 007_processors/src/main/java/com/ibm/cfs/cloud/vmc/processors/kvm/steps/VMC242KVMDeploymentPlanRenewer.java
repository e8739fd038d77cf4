package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.cloud.vmc.processors.steps.DeploymentPlanRenewer;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A deployment plan renewer for the VMC 2.4.2 and KVM hypervisor.
 * Overrides the super implementation to add the "resilient" param.
 *
 */
public class VMC242KVMDeploymentPlanRenewer extends DeploymentPlanRenewer {

    /**
     * Instantiates the deployment plan renewer.
     * @param cloud The cloud from which to renew deployment plans.
     */
    public VMC242KVMDeploymentPlanRenewer(Cloud cloud) {
        super(cloud);
    }

    /**
     * Builds the parameter properties for the KVM case.
     */
    @Override
    protected Properties buildParameterProps(DeploymentProperties deploymentProperties)
    	throws DeploymentPreparationException {

    	// This replaces the super implementation entirely, so memsize, cpumode and cpushu are
    	// never sent for KVM. Only the resilient flag and storagemapping entries are built here.
    	Properties paramProps = new Properties();

        DeploymentTarget target = deployment.getDeploymentDefinition().getTarget();

        // =========================================================================
        // The following is needed to have system pool resilience
        // =========================================================================
        if (cloud.isSystemPoolResilience(target.getId())) {
        		paramProps.put("resilient", "true");
        }

        // The image's targetless properties supply the storagemapping options used to turn disk
        // names into disk ids. Any failure while reading them becomes a
        // DeploymentPreparationException naming the image.
        DeploymentDefinition dd = null;
        try {
            dd = cloud.getTargetlessVirtuallizationProperties(deployment.getDeploymentDefinition().getImage().getCloudId(), Locale.getDefault());
        } catch (Exception e) {
            throw new DeploymentPreparationException(Messages.getInstance(),
            		"exception.find.virtual.appliance.properties", //$NON-NLS-1$
            		new Object[] { deployment.getDeploymentDefinition().getImage().getName() } );
        }
        DeploymentProperty storagepoolProp = dd.getDeploymentProperties().findByName("storagemapping"); //$NON-NLS-1$

        // Map disk size properties (other than storagemapping-*) to storagemapping parameters for KVM virtual appliances
        for(DeploymentProperty dp : deploymentProperties){
        	if(DeploymentProperty.Classification.STORAGE.equals(dp.getClassification())){
        		// Properties already named storagemapping-* are left alone. Only other STORAGE
        		// properties are translated.
        		if(!(dp.getName().startsWith("storagemapping-")) ){
        			String diskId = getDiskIdByName(dp.getName(), storagepoolProp);
        			// Example: a property named after the disk with id "2" and value 20480 gives
        			// "storagemapping2" = "disksize:20480".
        			if(diskId != null)
           				paramProps.put("storagemapping"+ diskId, "disksize:" + dp.getValuesString());
           			// Runs whether or not a disk id matched, so every translated STORAGE property
           			// is marked not needed in the cloud.
           			dp.setNeededInCloud(false);
        		}

        	}

        }


        return paramProps;
    }

    /**
     * Gets the disk id by disk name.
     * @return The disk id, or null if no disk has the given name.
     * @throws DeploymentPreparationException If a storage mapping is not valid JSON.
     */
    private String getDiskIdByName(String diskName, DeploymentProperty storagepoolProp ) throws DeploymentPreparationException{
    	   // Option keys are disk ids, and each value is a JSON array whose first object's "value"
    	   // holds the disk name. The first match in map iteration order wins. A malformed entry
    	   // aborts the lookup even if a later entry would match.
    	   Map<String, String> sp = storagepoolProp.getOptions();  // Storage Mapping Property
		   Set<String> keySet = sp.keySet();  // disk ids
		   for(String id: keySet){
			   String oneElement = sp.get(id); // get the mapping json
			   try {
				   JSONArray ja = new JSONArray(oneElement);
				   String diskN = ja.getJSONObject(0).optString("value");
				   if (diskN != null && diskName.equals(diskN)){
					   return id;
				   }
			   } catch (JSONException e) {
				   throw new DeploymentPreparationException(Messages.getInstance(),
	       				"illegal.argument.deployment.storagemapping.invalid");
			   }
		   }
		   return null;
    }
}
