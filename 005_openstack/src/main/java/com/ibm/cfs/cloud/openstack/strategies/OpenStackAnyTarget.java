/*
 * Implements the selectOtherTarget hook of its AnyTarget parent by delegating to a new
 * OpenStackCloudTarget, which returns the first cloud-type target in the list, or null when none
 * matches.
 */
package com.ibm.cfs.cloud.openstack.strategies;

import com.ibm.cfs.cloud.strategies.AnyTarget;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategy;
import com.ibm.cfs.core.resources.DeploymentTarget;

import java.util.List;

public class OpenStackAnyTarget extends AnyTarget {

	@Override
	public DeploymentTarget selectOtherTarget(List<DeploymentTarget> targets) {
		TargetSelectionStrategy cloud = new OpenStackCloudTarget();
		return cloud.selectTarget(targets);
	}

}
