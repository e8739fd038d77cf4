/*
 * Pairs a DeploymentTimestamps object with its deployment's name; the id is the decimal string of
 * the timestamps' hashCode.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.DeploymentTimestamps;

public class DeploymentTimestampsResource extends Resource<DeploymentTimestamps> {

	/**
	 * Null when built with the no-argument constructor.
	 */
	private String deploymentName;

	public DeploymentTimestampsResource() {
	}

	public DeploymentTimestampsResource(DeploymentTimestamps timestamps, String deploymentName) {
		super(timestamps);
		this.deploymentName = deploymentName;
	}
	
	public String getDeploymentName() {
		return deploymentName;
	}

	@Override
	public String getId() {
		return "" + baseObject.hashCode();
	}
}
