package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Processing step that will filter through override properties in order to keep only those that are applicable
 * to the resize operation. 
 */
public class KVMDeploymentResizeFilter extends AbstractProcessingStep {

	/**
	 * Process that iterates through override properties and picks only those properties that are applicable to the resize operation
	 * 
	 * @param deployable Target of the process step. This could either be a deployment or a virtual server collection. 
	 * @throws DeploymentPreparationException If there are problems extracting override properties or setting up the
	 * new override properties.
	 *
	 */
	@Override
    public void process(Deployable deployable) throws DeploymentPreparationException{
		// The base step runs first; the loop reads the inherited deploymentProperties and
		// deploymentDefinition.
		super.process(deployable);
		List<DeploymentProperty> resizeProperties = new ArrayList<DeploymentProperty>();
		for (DeploymentProperty dynamicProperty : deploymentProperties) {
			// Only cpumin, and memminvu on 2.4 versions, are kept, and each is tagged with the
			// category the resize uses.
			if(matcher.matches(dynamicProperty, "cpumin")){
				dynamicProperty.setCategory("cpu");
				resizeProperties.add(dynamicProperty);
			}
			if (matcher.matches(dynamicProperty, KVMConstants.MEMORY_PROPERTY)) {
				String cloudVersion = deployable.getCloudInfo().getVersion();
				// The version must not be null. This is a prefix test, so "2.4", "2.4.1" and also
				// "2.40" pass.
				if (cloudVersion.startsWith("2.4")) {
					dynamicProperty.setCategory("memory");
					resizeProperties.add(dynamicProperty);
				}								
			}			
		}
		// The definition's own list is replaced in place with the kept properties. If nothing
		// matched, it ends up empty.
		deploymentDefinition.getDeploymentProperties().clear();
		deploymentDefinition.getDeploymentProperties().addAll(resizeProperties);
    }
}
