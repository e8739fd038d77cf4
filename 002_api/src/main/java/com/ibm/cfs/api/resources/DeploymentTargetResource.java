/*
 * Wraps a DeploymentTarget and reports the target's own id, the same way CloudTargetResource does
 * for this type.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.DeploymentTarget;

public class DeploymentTargetResource extends Resource<DeploymentTarget> {

	public DeploymentTargetResource() {
		
	}
	
	public DeploymentTargetResource(DeploymentTarget deploymentTarget) {
		super(deploymentTarget);
	}
	
	@Override
	public String getId() {
		return baseObject.getId();
	}

}
