/*
 * Reduces the deployment definition to its resizable cpu, cpushare and memsize properties. Each
 * kept property is tagged with a category, and bounds taken from its companion min and max
 * properties are copied into its rules. process calls super.process before reading the inherited
 * deploymentProperties and deploymentDefinition fields, and setMinMaxFromValues looks properties
 * up through the inherited findDeploymentProperty.
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

import java.util.ArrayList;
import java.util.List;

public class PowerDeploymentResizeFilter extends AbstractProcessingStep {

	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		super.process(deployable);

		List<DeploymentProperty> resizeProperties = new ArrayList<DeploymentProperty>();

		// The else-if chain gives each property at most one category, from the first test it
		// matches.
		for (DeploymentProperty dynamicProperty : deploymentProperties) {

			if (matcher.matches(dynamicProperty, "cpu")) {
				dynamicProperty.setCategory("cpu");
				setMinMaxFromValues("cpu", "mincpu", "maxcpu");
				resizeProperties.add(dynamicProperty);
			} else if (matcher.matches(dynamicProperty, "cpushare")) {
				dynamicProperty.setCategory("cpushare");
				setMinMaxFromValues("cpushare", "mincpushare", "maxcpushare");
				resizeProperties.add(dynamicProperty);
			} else if (matcher.matches(dynamicProperty, "memsize")) {
				dynamicProperty.setCategory("memory");
				setMinMaxFromValues("memsize", "minmem", "maxmem");
				resizeProperties.add(dynamicProperty);
			}
		}
		// Replaces the whole list, so the companions such as mincpu and maxcpu are dropped; their
		// values survive only in the kept properties' rules.
		deploymentDefinition.getDeploymentProperties().clear();
		deploymentDefinition.getDeploymentProperties().addAll(resizeProperties);
		
	}

	/**
	 * Acts only when the named property exists and has rules, and copies the first value of each
	 * companion. If mincpu holds 1 and 2, the min becomes 1; a missing or empty companion leaves
	 * that bound unchanged.
	 */
	private void setMinMaxFromValues(String propName, String minPropName, String maxPropName) {
		DeploymentProperty prop = findDeploymentProperty(propName);
		if (prop != null && prop.getRules() != null) {
			DeploymentProperty minProp = findDeploymentProperty(minPropName);
			if (minProp != null && minProp.getValues().size() > 0) {
				prop.getRules().setMin(minProp.getValues().get(0));
			}
			DeploymentProperty maxProp = findDeploymentProperty(maxPropName);
			if (maxProp != null && maxProp.getValues().size() > 0) {
				prop.getRules().setMax(maxProp.getValues().get(0));
			}
		}
	}

}
