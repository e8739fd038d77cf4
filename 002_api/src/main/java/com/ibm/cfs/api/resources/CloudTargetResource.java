/*
 * Wraps a DeploymentTarget as a cloud target and reports the target's own id as the resource id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.DeploymentTarget;

public class CloudTargetResource extends Resource<DeploymentTarget> {

	
	public CloudTargetResource() {
		
	}
	
	public CloudTargetResource(DeploymentTarget cloudTarget) {
		super(cloudTarget);
	}
	
	@Override
	public String getId() {
		return baseObject.getId();
	}
	

}
