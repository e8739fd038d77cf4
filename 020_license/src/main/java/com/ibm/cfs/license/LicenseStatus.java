package com.ibm.cfs.license;

/**
 * Whether the product is entitled by an installed license key.
 */
public class LicenseStatus {

	private final boolean entitled;

	public LicenseStatus(boolean entitled) {
		this.entitled = entitled;
	}

	public boolean isEntitled() {
		return entitled;
	}
}
