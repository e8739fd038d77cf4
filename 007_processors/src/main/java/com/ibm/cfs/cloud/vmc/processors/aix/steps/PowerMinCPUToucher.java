package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

public class PowerMinCPUToucher extends AbstractProcessingStep {
	/**
	 * Processes the step
	 */
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		super.process(deployable);
	
		// Once we find cpu mode, we must break from the loop irrespective of the result
		for (DeploymentProperty property : deploymentProperties) {
			if (matcher.matches(property, "cpudedicated")) {
				//If CPU is changed, we consider the minimum to be touched also
				if (property.isTouched()) {
					// The dedicated minimum is touched only when the dedicated value itself was
					// touched.
					findDeploymentProperty("cpudedmin").touch();
				} 
				break;
			} else if (matcher.matches(property, "cpushared")) {
				// The shared minimums are touched whether or not their CPU value was touched.
				findDeploymentProperty("cpushmin").touch();
				break;
			} else if (matcher.matches(property, "cpushu")) {
				findDeploymentProperty("cpushminu").touch();
				break;
			}
		}
	}
}
