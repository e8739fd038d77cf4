/*
 * Wraps a VirtualServer for the API. The id comes from the wrapped server, and a target string
 * stays null until it is set.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.VirtualServer;

public class VirtualServerResource extends Resource<VirtualServer> {
	private String target;


	public VirtualServerResource(VirtualServer virtualServer) {
		super(virtualServer);
	}

	@Override
	public String getId() {
		return baseObject.getId();
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
