package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

public class PowerVirtualNetworkPropertyJoin extends AbstractProcessingStep {
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
        super.process(deployable);
		
		// Join the indexed network properties into the single virtualnetworks property
		DeploymentProperty virtualNetworks = findDeploymentProperty("virtualnetworks");
		if ( virtualNetworks == null ) return;
		// Rebuilt from scratch so a repeated run leaves no stale or duplicate values.
		virtualNetworks.clearValues();
		
		for ( DeploymentProperty nicProperty : deploymentProperties ) {
			// The hyphen keeps the joined property itself out of the loop.
			if ( !nicProperty.getName().startsWith("virtualnetworks-") ) continue;
			
			// One value per indexed property, in list order.
			virtualNetworks.addValue(nicProperty.getValuesString());

			// Don't send the indexed properties down to the cloud.
			nicProperty.setNeededInCloud(false);
		}
	}

}
