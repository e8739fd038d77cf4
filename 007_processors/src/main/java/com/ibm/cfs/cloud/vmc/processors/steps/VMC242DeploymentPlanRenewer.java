package com.ibm.cfs.cloud.vmc.processors.steps;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Special class for lower versions since things were handled differently:
 * storage sizes and the storage connection type are passed as storage
 * mapping parameters, and the resilience of the target system pool is
 * forwarded.
 */
public class VMC242DeploymentPlanRenewer extends DeploymentPlanRenewer {

	/**
	 * Constructor.
	 * @param cloud 
	 */
	public VMC242DeploymentPlanRenewer(Cloud cloud) {
		super(cloud);
	}

	/**
	 * {@inheritDoc}
	 * This method takes the list of deployment properties and fills them in.
	 */
	@Override
	protected Properties buildParameterProps(DeploymentProperties deploymentProperties) throws DeploymentPreparationException {
		// Starts from the parent's parameters. Keys put below replace any parent key with the same
		// name.
		Properties paramProps = super.buildParameterProps(deploymentProperties);
		
		DeploymentDefinition dd = null;

		try{
			// The image's properties are read without a target to get its storage mapping options.
			// Any failure becomes a preparation exception naming the image.
			dd = cloud.getTargetlessVirtuallizationProperties(deployment.getDeploymentDefinition().getImage().getCloudId(), Locale.getDefault());
		} catch (Exception e) {
			throw new DeploymentPreparationException( Messages.getInstance(), "exception.find.virtual.appliance.properties", new Object[] { deployment.getDeploymentDefinition().getImage().getName() });
		}

		// Get the user selected storage mapping.
		// Parameters properties take the following form
		// storagemapping1=diskid:123;disksize:0;poolid:IBMscsarr1
		String npivParam = "";
		DeploymentProperty storageConnection = deploymentProperties.findByName(VMCConstants.STORAGE_CONNECTION);
		// The match is case-insensitive. Any other connection value, or no such property, gives a
		// mapping with the size only.
		if (storageConnection != null && VMCConstants.NPIV.equalsIgnoreCase( storageConnection.getValuesString()) ) {
			// Use NPIV for the storage allocation
			npivParam = "storageconnection:NPIV";
		}

		DeploymentProperty storagepoolProp = dd.getDeploymentProperties().findByName(VMCConstants.STORAGE_MAPPING);
		
		for (DeploymentProperty dp : deploymentProperties) {
			// Only the disk properties are of interest here.
			if (DeploymentProperty.Classification.STORAGE.equals(dp.getClassification())) {
				// Storage properties already named storagemapping-* are skipped and keep their
				// needed-in-cloud flag. For disk "disk1" sized 20 matching option id 123 with
				// NPIV, the result is storagemapping123=disksize:20;storageconnection:NPIV.
				if (!dp.getName().startsWith("storagemapping-")) {
			    	String diskId = getDiskIdByName(dp.getName(), storagepoolProp);
			    	// A disk with no matching option id adds no parameter, but it is still dropped
			    	// from the cloud request below.
			    	if ( diskId != null){

			    		if (!"".equals(npivParam)) {
			    			paramProps.put(VMCConstants.STORAGE_MAPPING + diskId, "disksize:" + dp.getValuesString() + ";" + npivParam);
			    		} else {
			    			paramProps.put(VMCConstants.STORAGE_MAPPING + diskId, "disksize:" + dp.getValuesString());
			    		}
			    	
			    	}
					// The size now travels as a parameter, so the property itself is not sent.
					dp.setNeededInCloud(false);			
				}
			}
		}
		
		DeploymentTarget target = deployment.getDeploymentDefinition().getTarget();
		// Resilience is sent only as "resilient=true". A non-resilient pool adds no key.
		if (cloud.isSystemPoolResilience(target.getId())) {
			paramProps.put("resilient", "true");
		}		
		
		Log.getInstance().fine("buildParameterProps: Parameter properties: " + paramProps);
		return paramProps;	
	}
	
	
	/**
	 * Returns the option key whose JSON array's first element has a "value" equal to diskName
	 * (case-sensitive), or null. It throws when the mapping property is missing, or when any
	 * option met before a match is not a JSON array.
	 */
	private String getDiskIdByName(String diskName, DeploymentProperty storagepoolProp) throws DeploymentPreparationException {	
		if (storagepoolProp == null){
			throw new DeploymentPreparationException(Messages.getInstance(), "illegal.argument.deployable.properties.null");
		}
		Map<String,String> sp = storagepoolProp.getOptions();
		String diskN = null;
		for(String id: sp.keySet()){
			String oneElement =  sp.get(id);
			try {
				JSONArray ja = new JSONArray(oneElement);
				diskN = ja.getJSONObject(0).optString("value");
				if (diskN != null){
					if(diskName.equals(diskN))
						return id;
				}
			}catch (JSONException e) {
				throw new DeploymentPreparationException(Messages.getInstance(), "illegal.argument.deployment.storagemapping.invalid");	
			}
		}
		return null;
	}

}
