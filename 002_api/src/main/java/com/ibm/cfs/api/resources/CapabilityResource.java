/*
 * Wraps one VirtualServer capability with an enabled flag; the resource id is the capability's
 * string form.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.VirtualServer;

public class CapabilityResource extends Resource<VirtualServer.Capability> {

	/**
	 * The one-argument constructor leaves this false; the two-argument one stores whatever it is
	 * given, null included.
	 */
	private Boolean isEnabled = Boolean.FALSE;

	public CapabilityResource(VirtualServer.Capability capability) {
		super(capability);
	}
	
	public CapabilityResource(VirtualServer.Capability capability, Boolean isEnabled) {
		super(capability);
		setEnabled(isEnabled);
	}
	
	@Override
	public String getId() {
		return getBaseObject().toString();
	}

	public void setEnabled(Boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
	
	public Boolean isEnabled() {
		return isEnabled;
	}

}
