/*
 * Clears the values of the first deployment property that matches `name`, then stops, leaving any
 * later matching properties untouched.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

public class KVMVirtualMachineNameClearer extends AbstractProcessingStep {
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		super.process(deployable);

		for (DeploymentProperty property : deploymentProperties) {
			// Clear the value for deployable name
			if (matcher.matches(property, "name")) {
				property.clearValues();
				break;
			}
		}
	}
}
