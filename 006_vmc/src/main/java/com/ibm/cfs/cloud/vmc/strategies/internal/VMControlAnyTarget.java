package com.ibm.cfs.cloud.vmc.strategies.internal;

import com.ibm.cfs.cloud.strategies.AnyTarget;
import com.ibm.cfs.core.resources.DeploymentTarget;

import java.util.List;

/**
 * <p>
 * VM Control variant of the AnyTarget target selection strategy.
 * 
 */
public class VMControlAnyTarget extends AnyTarget {
	/**
	 * Selects a target that doesn't correspond to a VM Control pool or host, but should still be selectable
	 * when performing deployments.  This is not supported.
	 * 
	 */
	@Override
	public DeploymentTarget selectOtherTarget(List<DeploymentTarget> allSelectedSoFar) {
		// Always returns null and never reads the list, so this strategy adds no target beyond
		// pools and hosts.
		return null;
	}
}
