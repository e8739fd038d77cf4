/*
 * Static registry for the license key service and the CFS instance. The instance setters write
 * shared static fields, so every instance sees the same two values. An instance must be configured
 * before the static getters return anything but null.
 */
package com.ibm.cfs.license.webservices;

import com.ibm.cfs.app.CFS;
import com.ibm.cfs.license.key.LicenseKeyService;

public class ServiceProxy {

	private static LicenseKeyService licenseKeyService;
	private static CFS cfs;


	public static LicenseKeyService getLicenseKeyService() {
		return licenseKeyService;
	}


	public void setLicenseKeyService(LicenseKeyService licenseKeyService) {
		ServiceProxy.licenseKeyService = licenseKeyService;
	}


	public static CFS getCfs() {
		return cfs;
	}


	public void setCfs(CFS cfs) {
		ServiceProxy.cfs = cfs;
	}

}
