// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualMachineToolsVersionStatus (only the members this project calls).
package com.vmware.vim25;

public enum VirtualMachineToolsVersionStatus {
	GUEST_TOOLS_NOT_INSTALLED("guestToolsNotInstalled");

	private final String value;

	VirtualMachineToolsVersionStatus(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
