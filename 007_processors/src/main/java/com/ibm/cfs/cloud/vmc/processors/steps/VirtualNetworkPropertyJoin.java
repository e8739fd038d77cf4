package com.ibm.cfs.cloud.vmc.processors.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

/**
 * Step identifying the Virtual Networks properties that
 * have been added to the list and joining them in a single
 * property ready to be sent to the VMControl Cloud.
 */
public class VirtualNetworkPropertyJoin extends AbstractProcessingStep {

	@Override
	public void process(Deployable deployable)	throws DeploymentPreparationException {
		super.process(deployable);

		DeploymentProperty virtualNetworks = findDeploymentProperty(VMCConstants.VIRTUAL_NETWORK_PROPERTY);
		if (virtualNetworks == null) {
			return;
		}
		
		// Refresh the list of values. Gets the value that have been changed.
		virtualNetworks.clearValues();
		
		// The values were cleared above, so the joined property ends with exactly the in-use NIC
		// values, in list order.
		for (DeploymentProperty nicProperty : deploymentProperties) {
			
			// This matches only split names such as "virtualnetworks-0". The joined property has
			// no dash and is skipped.
			if (!nicProperty.getName().startsWith(VMCConstants.VIRTUAL_NETWORK_PROPERTY + "-")) {
				continue;
			}
			
			// We only include the values for the property in use. It is possible
			// to have just a subset of all the available virtual NICs.
			if (nicProperty.isNeededInCloud()) {
				// Make sure we send the right network to use.
				virtualNetworks.addValue(nicProperty.getValuesString());
			}
			
			// Every split property is kept out of the request, used or not. Only the joined
			// property carries the networks.
			nicProperty.setNeededInCloud(false);
		}
	}
}
