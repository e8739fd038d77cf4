// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualDeviceConfigSpecFileOperation (only the members this project calls).
package com.vmware.vim25;

public enum VirtualDeviceConfigSpecFileOperation {
	CREATE("create"),
	DESTROY("destroy");

	private final String value;

	VirtualDeviceConfigSpecFileOperation(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
