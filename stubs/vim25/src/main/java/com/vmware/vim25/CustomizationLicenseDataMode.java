// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationLicenseDataMode (only the members this project calls).
package com.vmware.vim25;

public enum CustomizationLicenseDataMode {
	PER_SEAT("perSeat"),
	PER_SERVER("perServer");

	private final String value;

	CustomizationLicenseDataMode(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
