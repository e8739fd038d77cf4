/*
 * Fetches the latest dynamic properties of a deployable from the deployment service and appends
 * them to the deployable's deployment definition, so later steps see them next to the definition's
 * own properties. On the way, two names are mapped to the ones other steps look up: cpushare
 * becomes cpushu and cpu becomes cpushared.
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

/**
 * Loading the deployment property information in {@link DeploymentDefinition} since processing workflows are only determine properties
 * from {@link Deployable} to create deployment. 
 *
 */
public class PowerLoadUpdateProperties extends AbstractProcessingStep {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private DeploymentServices deploymentService;

	public PowerLoadUpdateProperties(DeploymentServices deploymentService) {
		this.deploymentService = deploymentService;
	}

	/**
	 * Process the step
	 */
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		List<DeploymentProperty> updatedDeploymentProperties = null;
		try {
			updatedDeploymentProperties = deploymentService.getDeploymentDynamicProperties(deployable.getId());
		} catch (DeploymentException e) {
			// A failed lookup stops the step before any property is changed, and the error carries
			// a localized message naming the deployable.
			throw new DeploymentPreparationException(e, Messages.getInstance(),
					MESSAGES.getDetailedMessage("exception.find.deployment.dynamic.properties", new Object[] { deployable }));
		}

		// Each fetched property object is itself renamed and added to the definition; no new
		// property is built.
		for (DeploymentProperty updatedDeploymentProperty : updatedDeploymentProperties) {
			// Any other name passes through unchanged, so the setName below writes back the same
			// name.
			String propertyName = updatedDeploymentProperty.getName();
			if ("cpushare".equals(updatedDeploymentProperty.getName())) {
				propertyName = "cpushu";
			} else if ("cpu".equals(updatedDeploymentProperty.getName())) {
				propertyName = "cpushared";
			}

			updatedDeploymentProperty.setName(propertyName);
			// adding the deployment property into deployment definition so that we have
			// latest information from MM.
			deployable.getDeploymentDefinition().getDeploymentProperties().add(updatedDeploymentProperty);
		}
	}

}
