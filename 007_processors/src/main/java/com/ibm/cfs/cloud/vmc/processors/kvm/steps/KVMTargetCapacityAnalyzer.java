/*
 * Checks that the requested CPU and memory fit the deployment target's free capacity, and fails
 * preparation if either does not. The check runs only when the deployment configuration sets
 * `com.ibm.cfs.resource.check.enable` to exactly `true`. The target is looked up through the
 * `Cloud` passed to the one-argument constructor, using the id of the target in the processed
 * definition. Requested amounts are parsed from the deployable's own `cpu` and `memminvu`
 * properties.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudDeploymentPropertiesParser;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.util.FloatCalculateUtils;

public class KVMTargetCapacityAnalyzer extends AbstractProcessingStep implements CloudDeploymentPropertiesParser {

	private Cloud cloud = null;

	public KVMTargetCapacityAnalyzer() {

	}

	public KVMTargetCapacityAnalyzer(Cloud cloud) {
		this.cloud = cloud;

	}

	private static final String RESOURCE_CHECK_ENABLE_KEY = "com.ibm.cfs.resource.check.enable";

	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		// A missing key or any other value, including `TRUE`, skips the check, because the
		// comparison is case-sensitive and `"true".equals(null)` is false.
		if (!("true"
				.equals(ConfigFileManager.getInstance().deploymentConfig().getProperty(RESOURCE_CHECK_ENABLE_KEY)))) {
			return;
		}
		super.process(deployable);
		// Requires the `cloud` field set by the one-argument constructor; the no-argument
		// constructor leaves it null.
		DeploymentTarget target = cloud.getTargetService().getTargetByCloudId(
				deploymentDefinition.getTarget().getId());
		float requiredCPU = getCpuNumber(deployable);
		float requiredMem = getMemSize(deployable);
		// Free capacity is total minus used. For example, total 8 and used 6 leaves 2 free.
		float targetFreeCpu = FloatCalculateUtils.sub(target.getTotalCPU(), target.getUsedCPU());
		float targetFreeMem = FloatCalculateUtils.sub(target.getTotalMEM(), target.getUsedMEM());

		// Only a strictly larger request fails: with 2 free, a request of 2 passes and 2.5 fails.
		if (Float.compare(requiredCPU, targetFreeCpu) > 0) {
			throw new DeploymentPreparationException(Messages.getInstance(),
					"exception.deployment.preparation.cpu.not.enough", new Object[] { target.getName(), requiredCPU,
							target.getTotalCPU(), target.getUsedCPU() });
		}
		if (Float.compare(requiredMem, targetFreeMem) > 0) {
			throw new DeploymentPreparationException(Messages.getInstance(),
					"exception.deployment.preparation.mem.not.enough", new Object[] { target.getName(), requiredMem,
							target.getTotalMEM(), target.getUsedMEM() });
		}
	}

	/**
	 * The property must exist, and its joined values string must parse as a float; otherwise the
	 * parse throws.
	 */
	public float getCpuNumber(Deployable deployable) {
		DeploymentProperty desiredCpu = deployable.getDeploymentDefinition().getDeploymentProperties()
				.findByName("cpu");
		return Float.parseFloat(desiredCpu.getValuesString());

	}

	public float getMemSize(Deployable deployable) {
		DeploymentProperty desiredMem = deployable.getDeploymentDefinition().getDeploymentProperties()
				.findByName("memminvu");
		return Float.parseFloat(desiredMem.getValuesString());
	}

}
