/*
 * REST filter that blocks a request when license checking is enabled and the license key service
 * reports no entitlement. On a block it builds a JSON error with JSONResponseConverter, stores it
 * in the RestContext and in description, and returns false; otherwise it returns true.
 */
package com.ibm.cfs.license.webservices;

import com.ibm.cfs.license.exceptions.LicenseKeyException;
import com.ibm.cfs.license.key.LicenseKeyService;
import com.ibm.cfs.license.key.LicenseKeyUtil;
import com.ibm.cfs.license.utils.Messages;
import com.ibm.cfs.rest.apis.RestContext;
import com.ibm.cfs.rest.apis.RestFilter;

public class LicenseKeyFilter implements RestFilter {

	private String description;

	private LicenseKeyService licenseKeyService;

	@Override
	public boolean filter(RestContext restContext) {
		if (licenseKeyService == null) {
			// The service is fetched lazily from ServiceProxy's static field, which must have been
			// set by this point.
			licenseKeyService = ServiceProxy.getLicenseKeyService();
		}
		if (LicenseKeyUtil.isLicenseCheckEnabled() && !licenseKeyService.isEntitled()) {
			description = JSONResponseConverter
					.buildJSONObject(restContext.getLocale(),
							new LicenseKeyException(Messages.getInstance(), "exception.license.key.error")).toString();

			restContext.setError(description);
			// false tells the caller to stop the request. description keeps the last error and is
			// not cleared when a later request passes.
			return false;
		}
		return true;
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.LICENSEKEY;
	}

	public String getDescription() {
		return description;
	}
}
