package com.ibm.cfs.license.key;

import com.ibm.cfs.api.resources.Resource;

public class LicenseKeyResource extends Resource<LicenseKey> {

	public LicenseKeyResource(LicenseKey licenseKeyImpl) {
		super(licenseKeyImpl);
	}

	/**
	 * The license key has no ID in the REST APIs
	 */
	public String getId() {
		// Returns null because the license key is a single resource addressed without an ID.
		return null;
	}

}
