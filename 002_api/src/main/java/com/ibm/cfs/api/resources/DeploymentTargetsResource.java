/*
 * Wraps each DeploymentTarget of the given list in a DeploymentTargetResource; unlike
 * CloudTargetsResource it keeps no total.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.DeploymentTarget;

import java.util.List;

public class DeploymentTargetsResource extends ResourceList<DeploymentTargetResource> {

	public DeploymentTargetsResource(List<DeploymentTarget> baseList) {
		for (DeploymentTarget deploymentTarget : baseList)
			add(new DeploymentTargetResource(deploymentTarget));
	}
}
