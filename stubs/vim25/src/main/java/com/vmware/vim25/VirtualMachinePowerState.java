// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualMachinePowerState (only the members this project calls).
package com.vmware.vim25;

public enum VirtualMachinePowerState {
	POWERED_OFF("poweredOff"),
	POWERED_ON("poweredOn"),
	SUSPENDED("suspended");

	private final String value;

	VirtualMachinePowerState(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
