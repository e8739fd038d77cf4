// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualDiskMode (only the members this project calls).
package com.vmware.vim25;

public enum VirtualDiskMode {
	INDEPENDENT_NONPERSISTENT("independentNonpersistent"),
	INDEPENDENT_PERSISTENT("independentPersistent");

	private final String value;

	VirtualDiskMode(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
