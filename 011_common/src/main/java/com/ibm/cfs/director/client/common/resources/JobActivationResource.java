package com.ibm.cfs.director.client.common.resources;

/**
 * One resource a job activation ran against, with its status in that activation.
 */
public class JobActivationResource {

	private String resource;
	private String status;

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "(JobActivationResource resource:" + resource + " status:" + status + ")";
	}
}
