/*
 * Maps the canonical CPU and RAM properties back onto the platform properties cpushared and
 * memsize, writing the canonical value into the deployment definition only when that property was
 * touched. For CPU, it also raises cpushmax to the same value when the new shared CPU is above the
 * current maximum. Each match goes through denormalize, which records it, skips it when untouched
 * or empty, and looks up the target property before setting the value.
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.CanonicalProperty;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;

/**
 * This denormalizer step denormalizes a workload for a deployment. It is the
 * dual of {@link PowerPropertyNormalizer}.
 * 
 */
public class PowerPropertyDenormalizer extends AbstractProcessingStep {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	/**
	 * Holds the canonical properties matched during the current process call. It is reset on each
	 * call and used only to log when nothing matched.
	 */
	private ArrayList<DeploymentProperty> normalizedProperties;

	/**
	 * Process the step
	 */
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		super.process(deployable);

		normalizedProperties = new ArrayList<DeploymentProperty>();

		for (DeploymentProperty deploymentProperty : deploymentProperties) {
			if (matcher.matches(deploymentProperty, CanonicalProperty.CPU.propertyName())) {
				denormalize(deploymentProperty, "cpushared");
				DeploymentProperty sharedMaxCpu = findDeploymentProperty("cpushmax");
				if (sharedMaxCpu != null) {
					// This is read after the cpushared write above, so the comparison uses the new
					// value when the canonical CPU was touched. Example: a desired 2.5 against a
					// max of 2.0 sets cpushmax to 2.5 as well, while 1.5 leaves cpushmax as it is.
					String desiredValue = deploymentDefinition.getDeploymentProperty("cpushared");
					String maxValue = sharedMaxCpu.getValuesString();
					if ((desiredValue != null) && (maxValue != null)) {
						if (Double.valueOf(desiredValue) > Double.valueOf(maxValue)) {
							// Denormalize max CPU settings as well
							denormalize(deploymentProperty, "cpushmax");
						}
					}
				}
			} else if (matcher.matches(deploymentProperty, CanonicalProperty.RAM.propertyName())) {
				denormalize(deploymentProperty, "memsize");
			}
		}

		if (normalizedProperties.isEmpty()) {
			Log.getInstance().finest("There were no workload properties to denormalize for workload "
					+ deployable.getCloudId());
		}
	}

	private void denormalize(DeploymentProperty normalizedProperty, String originalPropertyName) {
		// The property is recorded before the touched check, so an untouched match still counts
		// against the empty-list log in process.
		normalizedProperties.add(normalizedProperty);
		String name = normalizedProperty.getName();
		if (!normalizedProperty.isTouched()) {
			Log.getInstance().finer(String.format("Property %s will not be denormalized to %s because its value was not changed",name,originalPropertyName));
			return;
		}
		// A touched canonical property is marked as not needed in the cloud even when its value
		// turns out to be empty below.
		normalizedProperty.setNeededInCloud(false);
		// Get the value of the normalized property
		String value = deploymentDefinition.getDeploymentProperty(name);
		if (value == null || value.equals("")) {
			Log.getInstance().finer(String.format("Property %s will not be unnormalized to %s because its value was not set.",name,originalPropertyName));
			return;
		}

		// Get the original property and set its value
		DeploymentProperty targetProperty = findDeploymentProperty(originalPropertyName);
		if (targetProperty == null) {
			Log.getInstance().fine(
					MESSAGES.getString("log.warning.powerpropertydenormalizer.couldnot.find.orignial.property", new Object[] 
             	            { originalPropertyName, name, ProcessorServiceReferences.getCloud().getCloudManagementSystemName() }));
			return;
		}
		deploymentDefinition.setDeploymentProperty(originalPropertyName, value);
		Log.getInstance().fine("Denormalized property \"" + name + "\" back to \"" + originalPropertyName + "\".");
	}
}
