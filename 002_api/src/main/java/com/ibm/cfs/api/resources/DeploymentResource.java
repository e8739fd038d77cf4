/*
 * Wraps a Deployment, using the deployment id as the resource id and exposing the id of the image
 * in its definition.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Deployment;

public class DeploymentResource extends Resource<Deployment> {

	public DeploymentResource(Deployment deployment) {
		super(deployment);
	}

	/**
	 * Returns null when the deployment has no definition or the definition has no image.
	 */
	public String getImageId() {
		if (baseObject.getDeploymentDefinition() == null)
			return null;
		if (baseObject.getDeploymentDefinition().getImage() == null)
			return null;
		
		return baseObject.getDeploymentDefinition().getImage().getId();
	}
	
	public String getDeploymentId() {
		return baseObject.getId();
	}
	
	@Override
	public String getId() {
		return getDeploymentId();
	}
}
