/*
 * Turns a LicenseKeyResource into a JSON string holding the fields of the LicenseKey it wraps. The
 * base fields are always written. The expiration, duration and leftDays fields are written only
 * for the two trial types, and any failure while building the object is rethrown as a
 * MarshallerException.
 */
package com.ibm.cfs.license.key;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.license.sam.vo.Entitlement;
import com.ibm.cfs.license.utils.Messages;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class LicenseKeyMarshaller implements Marshaller<LicenseKeyResource>{

	private final String PRODUCT_NAME = "product";
	private final String VERSION = "version";
	private final String CUSTOMER_NAME = "customerName";
	private final String START = "startDate";
	private final String EXPIRATION = "expirationDate";
	private final String DURATION = "duration";
	private final String LICENSE_TYPE = "type";
	private final String LEFT_DAYS = "leftDays";

	/**
	 * marshall the license key
	 */
	@Override
	public String marshal(LicenseKeyResource lkr) throws MarshallerException {
		// This cast is outside the try, so a wrong base type is not wrapped.
		LicenseKey lk = (LicenseKey) lkr.getBaseObject();
		Entitlement.Type licenseType = lk.getType();
		try {
			JSONObject jsonLicenseKey = new JSONObject();
			jsonLicenseKey.put(PRODUCT_NAME, lk.getProductName());
			jsonLicenseKey.put(VERSION, lk.getVersion());
			jsonLicenseKey.put(CUSTOMER_NAME, lk.getCustomerName());
			jsonLicenseKey.put(LICENSE_TYPE, lk.getType());
			jsonLicenseKey.put(START, LicenseKeyUtil.getFormatedDate(lk.getStartTime().getTime()));
			// For example, a key of any other type yields only product, version, customerName,
			// type and startDate. A null type fails here and ends up in the catch.
			if(licenseType.equals(Entitlement.Type.TRIAL_MODE_DURATION) 
					|| licenseType.equals(Entitlement.Type.TRIAL_MODE_EXPIRITION_DATE)){ 
				jsonLicenseKey.put(EXPIRATION, LicenseKeyUtil.getFormatedDate(lk.getEndTime().getTime()));
				jsonLicenseKey.put(DURATION, lk.getDuration());
				jsonLicenseKey.put(LEFT_DAYS, lk.getLeftDays());
			}
			return jsonLicenseKey.toString();
		} catch (Exception e) {
			// The original message is passed as the replacement for "marshalling.error".
			throw new MarshallerException(e ,Messages.getInstance(), "marshalling.error", e.getMessage());
		}
	}
}
