package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.DeploymentDefinition;

public class DeploymentDefinitionResource extends Resource<DeploymentDefinition> {
	private String deploymentId;


	public DeploymentDefinitionResource(DeploymentDefinition deploymentDefinition) {
		super(deploymentDefinition);
	}

	@Override
	public String getId() {
		// Not identified by an id of its own.
		return null;
	}

	public String getDeploymentId() {
		return deploymentId;
	}

	public void setDeploymentId(String deploymentId) {
		this.deploymentId = deploymentId;
	}
}
