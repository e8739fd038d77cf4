// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualDeviceConfigSpecOperation (only the members this project calls).
package com.vmware.vim25;

public enum VirtualDeviceConfigSpecOperation {
	ADD("add"),
	EDIT("edit"),
	REMOVE("remove");

	private final String value;

	VirtualDeviceConfigSpecOperation(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
