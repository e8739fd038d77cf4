package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

/**
 * Forces each property matching the indexed Windows hostname expression to be needed in the cloud.
 * Null entries in the properties are skipped.
 */
public class KVMWindowsApplianceHostnameRequiredPropertyMarker extends AbstractProcessingStep {
	private static final String windowApplianceHostnameRegularExpression = "(product.Windows.ConfigNET.hostname.\\d+)";

	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		super.process(deployable);

		for (DeploymentProperty property : deploymentProperties) {
			if (property != null && matcher.matches(property, windowApplianceHostnameRegularExpression)) {
				property.setNeededInCloud(true);
			}
		}

	}
}
