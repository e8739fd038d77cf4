// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualMachineGuestOsFamily (only the members this project calls).
package com.vmware.vim25;

public enum VirtualMachineGuestOsFamily {
	LINUX_GUEST("linuxGuest"),
	WINDOWS_GUEST("windowsGuest");

	private final String value;

	VirtualMachineGuestOsFamily(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
