/*
 * Rewrites the amefactor property after deployment, turning a whole-number percentage into a
 * decimal factor with float rules. Nothing happens unless the customization properties contain
 * amefactor. Otherwise, the first amefactor entry with a value in the deployment definition is
 * converted, and the search stops there.
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

import java.util.Iterator;

/**
 * Handle amefactor property once it is returned from deployed workload.
 * 
 *
 */
public class PowerPostDeploymentAmefactorPropertyAdjustment extends AbstractProcessingStep {

	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		super.process(deployable);

		// check the original deployment customization properties
		// if the original one is not exists with amefactor, skip the step
		DeploymentProperty deploymentProperty = findDeploymentProperty("amefactor");
		if (deploymentProperty == null) {
			Log.getInstance().fine("There is no amefactor property in customization properties.");
			return;
		}

		if (deployment.getDeploymentDefinition() != null) {
			for (Iterator iterator = deployment.getDeploymentDefinition().getDeploymentProperties().iterator();iterator.hasNext();) {
				DeploymentProperty dp = (DeploymentProperty) iterator.next();

				if ("amefactor".equals(dp.getName()) && !dp.getValues().isEmpty()) {
					// The first value is parsed as an integer and divided by 100.0, so "150"
					// becomes 1.5 and "100" becomes 1.0; a value that is not an integer makes
					// parseInt throw NumberFormatException.
					dp.setValue(String.valueOf(
							(Integer.parseInt(dp.getValues().get(0)) / 100.0)));
					dp.setType(DeploymentProperty.PropertyType.FLOAT);
					// The new rules allow 0.00 to 10.00 in steps of 0.01, which fits the
					// two-decimal factor.
					DeploymentProperty.Rules rules = new DeploymentProperty.Rules();
					rules.setMax("10.00");
					rules.setMin("0.00");
					rules.setIncrement("0.01");
					rules.setIncrementType("LINEAR");
					dp.setRules(rules);
					break;
				}
			}
		}
	}
	
}
