/*
 * Wraps each DeploymentTarget in a CloudTargetResource and records the input list's size as total.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.DeploymentTarget;

import java.util.List;

public class CloudTargetsResource extends ResourceList<CloudTargetResource> {

	/**
	 * Stays zero when built with no arguments; no setter exists.
	 */
	private int total;
	
	public CloudTargetsResource() {
		
	}
	
	public CloudTargetsResource(List<DeploymentTarget> baseList) {
		for (DeploymentTarget cloudTarget : baseList)
			add(new CloudTargetResource(cloudTarget));
		
		total = baseList.size();
	}
	
	public int getTotal() {
		return total;
	}
}
