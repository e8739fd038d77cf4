package com.ibm.cfs.cloud.vmc.processors.steps;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.VMControlTargetType;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * The priority is a special property. This class is responsible for
 * adding the property in the deployment properties if this is relevant,
 * i.e. when targeting a resilient system pool.
 */
public class PriorityPropertyInitiator extends AbstractProcessingStep {

	// Messages
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private Cloud cloud;

	/**
	 * Constructor.
	 * @param cloud
	 */
	public PriorityPropertyInitiator(Cloud cloud) {
		// A null cloud is rejected here because process calls cloud.isSystemPoolResilience
		// whenever the target is a system pool.
		if (cloud == null) {
			throw new IllegalArgumentException(Messages
							.getInstance()
							.getString("illegal.argument.cloud.null"));
		}
		this.cloud = cloud;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		// The inherited deploymentDefinition and deploymentProperties are read only after
		// super.process has run for this deployable.
		super.process(deployable);

		// An existing priority property is left untouched, so a value already chosen is kept and
		// running the step twice adds no second property.
		if (deploymentDefinition != null && deploymentDefinition.getDeploymentProperty("priority") == null) {
			// Add the priority property only if we are targeting a system pool within
			// a systemplex.
			DeploymentTarget target = deploymentDefinition.getTarget();
			// A null target, a target of another type, or a pool the cloud does not report as
			// resilient all add no property.
			if (target != null && VMControlTargetType.SYSTEM_POOL.equals(target.getType())
				&& cloud.isSystemPoolResilience(target.getId())) {
				// Create a deployment property to hold the priority.
				DeploymentProperty priorityProperty = new DeploymentProperty();
				priorityProperty.setType(DeploymentProperty.PropertyType.SINGLE_SELECTION);
				priorityProperty.setName("priority");
				priorityProperty.setDescription(MESSAGES.getString("workload.appliance.priority.title"));
				// The default "2" is the option labelled normal. It must stay one of the option
				// keys added below.
				priorityProperty.setValue("2");

				priorityProperty.addOption("1", MESSAGES.getString("workload.appliance.priority.high"));
				priorityProperty.addOption("2", MESSAGES.getString("workload.appliance.priority.normal"));
				priorityProperty.addOption("3", MESSAGES.getString("workload.appliance.priority.low"));
				priorityProperty.addOption("4", MESSAGES.getString("workload.appliance.priority.lowest"));

				deploymentProperties.add(priorityProperty);
			}
		}

	}
}
