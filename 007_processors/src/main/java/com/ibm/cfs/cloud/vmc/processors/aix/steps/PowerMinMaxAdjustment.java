package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.VMControlTargetType;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;

/**
 * This step is used to adjust the min/max ranges for 'system pool' workloads.
 * <p>
 * These workloads only support a static resource allocation, so we will
 * <ul>
 * <li>hard-code all changeable values (except name) to the current values, <b>and</b></li>
 * <li>change the min/max ranges for all changeable resources to match the existing values.</li>
 * </ul>
 * </p>
 * <em>Thread-safety note:</em> This class is not thread-safe.
 */
public class PowerMinMaxAdjustment extends AbstractProcessingStep {
	/**
	 * These are the min/max properties whose ranges are pinned to their own current value for
	 * system pool targets.
	 */
	private String[] restrictChangeList = { "cpudedmax", "cpudedmin", "cpushmax", "cpushmin", "cpushmaxu", "cpushminu", "memmax", "memmin" };

	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		super.process(deployable);
		
		// Nothing changes unless there is a definition whose target is a system pool.
		if (deploymentDefinition != null) {
			DeploymentTarget target = deploymentDefinition.getTarget();
			if (target != null && target.getType() == VMControlTargetType.SYSTEM_POOL ) {
				for(String restrictPropName: restrictChangeList) {
					DeploymentProperty prop = findDeploymentProperty(restrictPropName);				
					// A property is skipped if it is missing, has no rules or has no values.
					if ((prop != null) && (prop.getRules() != null) && (prop.getValues().size() > 0)) {
						String value = prop.getValues().get(0);	
						if (value != null) {
							// reset min and max to the property's value 
							prop.getRules().setMin(value);
							// Min and max become the first value. For example, memmax holding
							// "4096" gets the range 4096..4096.
							prop.getRules().setMax(value);
						}
					}
				}
				
				// reset Min and Max
				setMinMaxFromValues("memsize", "memmin", "memmax");
				// These calls run after the pinning loop, so each main value's range is taken from
				// the current min and max values. For example, memsize gets the range
				// memmin..memmax.
				setMinMaxFromValues("cpudedicated", "cpudedmin", "cpudedmax");
				setMinMaxFromValues("cpushared", "cpushmin", "cpushmax");
				
				// set the shared processng unit max from 'cpushmaxu'
				DeploymentProperty sharedPUnit = findDeploymentProperty("cpushu");
				// For cpushu only the max is set, from the first value of cpushmaxu. Its min rule
				// is left as it is.
				if (sharedPUnit != null && sharedPUnit.getRules() != null ) {
					DeploymentProperty maxSharedPUnit = findDeploymentProperty("cpushmaxu");
					if (maxSharedPUnit != null && maxSharedPUnit.getValues().size() > 0) {
						sharedPUnit.getRules().setMax(maxSharedPUnit.getValues().get(0));
					}
				}
			}
		}
	}
	
	private void setMinMaxFromValues(String propName, String minPropName, String maxPropName) {
		DeploymentProperty prop =  findDeploymentProperty(propName);
		if ((prop != null) && (prop.getRules() != null)) {
			
			DeploymentProperty minProp =  findDeploymentProperty(minPropName);
			if ((minProp != null) && (minProp.getValues().size() > 0)) {
				prop.getRules().setMin(minProp.getValues().get(0));
			}

			DeploymentProperty maxProp =  findDeploymentProperty(maxPropName);
			if ((maxProp != null) && (maxProp.getValues().size() > 0)) {
				prop.getRules().setMax(maxProp.getValues().get(0));
			}
		}
	}
}
