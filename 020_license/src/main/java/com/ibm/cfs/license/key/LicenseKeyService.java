/*
 * Contract for checking entitlement, reading the current license key for a context, and replacing
 * it from a stream.
 */
package com.ibm.cfs.license.key;

import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.license.exceptions.LicenseKeyException;

import java.io.InputStream;

public interface LicenseKeyService {
	boolean isEntitled();

	LicenseKey getLicenseKeyInfo(CFSContext context) throws LicenseKeyException;

	void updateLicenseKey(CFSContext context, InputStream inputStream, boolean mediaType) throws LicenseKeyException;
}
