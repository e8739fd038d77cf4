/*
 * Strips selected properties from a deployment definition for a restore and gives the virtual
 * machine a new name. After the base step's process runs, each property named cpumin, or matching
 * the adapter order, MAC address, remove-ISO or remoterestartsupported patterns, is removed. The
 * name property then gets a time suffix.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

import java.util.ArrayList;
import java.util.List;

public class KVMDeploymentRestoreFilter extends AbstractProcessingStep {

	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		super.process(deployable);
		List<String> restoreProperties = new ArrayList<String>();
		restoreProperties.add("cpumin");
        
		for (DeploymentProperty deploymentProperty: deployable.getDeploymentDefinition().getDeploymentProperties()){
		    // This is an exact name comparison, unlike the pattern matches that follow. After a
		    // property is removed, continue skips the remaining checks.
		    if (restoreProperties.contains(deploymentProperty.getName())){
    		    deployable.getDeploymentDefinition().getDeploymentProperties().remove(deploymentProperty);
    		    continue; 
		    }
	    
					    	
		    if (matcher.matches(deploymentProperty,KVMConstants.ADAPTER_ORDER)){
		        deployable.getDeploymentDefinition().getDeploymentProperties().remove(deploymentProperty);
		        continue;
		    }
			
		    if (matcher.matches(deploymentProperty,KVMConstants.MAC_ADDRESS)){
		        deployable.getDeploymentDefinition().getDeploymentProperties().remove(deploymentProperty);
		        continue;
		    }
					    	
	        if (matcher.matches(deploymentProperty,KVMConstants.REMOVE_ISO)){
		        deployable.getDeploymentDefinition().getDeploymentProperties().remove(deploymentProperty);
			    continue;
	        }
		    
		    // This is the last check, so it needs no continue.
		    if (matcher.matches(deploymentProperty, "remoterestartsupported")) {
		    	deployable.getDeploymentDefinition().getDeploymentProperties().remove(deploymentProperty);    		    
		    }
		}
		
		//now reset the vmname	
		String val = deployable.getDeploymentDefinition().getDeploymentProperties().findByName("name").getValuesString();
		// The values are cleared first so the suffixed name is the only value; vm1 becomes vm1_
		// followed by the current time in milliseconds. findByName must find a property called
		// name here.
		deployable.getDeploymentDefinition().getDeploymentProperties().findByName("name").clearValues();
		deployable.getDeploymentDefinition().getDeploymentProperties().findByName("name").setValue(val +"_"+System.currentTimeMillis());		
	}
}
