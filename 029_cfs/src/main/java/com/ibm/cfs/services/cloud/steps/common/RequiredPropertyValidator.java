package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.services.cloud.internal.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates that required deployment properties have values assigned.
 */
public class RequiredPropertyValidator extends AbstractProcessingStep {

	/**
	 * {@inheritDoc}
	 * 
	 * @throw {@link DeploymentPreparationException} if a property marked as required does not have a value
	 *        assigned
	 */
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		// Runs the base step before the inherited property list is read.
		super.process(deployable);

		// get the properties that must be set for the deployment
		List<String> requiredProperties = new ArrayList<String>();
		for (DeploymentProperty property : deploymentProperties) {
			// A property counts as missing only if it is needed in the cloud, is required, and its
			// value is null or "". A value of only spaces counts as set.
			if (property.isNeededInCloud() && (property.getValuesString() == null || property.getValuesString().equals("")) && property.isRequired()) {
				requiredProperties.add(property.getName());
			}
		}

		// fail if any of the required properties were not set
		if (!requiredProperties.isEmpty())
			throw new DeploymentPreparationException(Messages.getInstance(), "exception.deployment.preparation.deployment.properties.missing", requiredProperties);
	}

}
