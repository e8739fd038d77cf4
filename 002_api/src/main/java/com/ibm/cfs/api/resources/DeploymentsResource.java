/*
 * Wraps Deployments in DeploymentResources and keeps a total apart from the list size. The list
 * constructor sets total to its input size, while addAll appends later pages without changing
 * total, so callers adjust it with setTotal.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Deployment;

import java.util.List;

public class DeploymentsResource extends ResourceList<DeploymentResource> {

	private int total;
	
	public DeploymentsResource() {
	}
	
	public DeploymentsResource(List<Deployment> baseList) {
		addAll(baseList);
		this.total = baseList.size();
	}
	
	public void addAll(List<Deployment> partialBaseList) {
		for (Deployment deployment: partialBaseList)
			add(new DeploymentResource(deployment));
	}

	
	public void setTotal(int total) {
		this.total = total;
	}
	
	public int getTotal() {
		return this.total;
	}
}
