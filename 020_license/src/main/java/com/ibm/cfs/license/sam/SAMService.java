package com.ibm.cfs.license.sam;

import com.ibm.cfs.license.sam.vo.Entitlement;
import com.ibm.cfs.license.sam.vo.OfferingInfo;

/**
 * Entitlement lookup and license storage are keyed by OfferingInfo. LicenseKeyServiceImpl treats a
 * null getEntitlement result as an error.
 */
public interface SAMService {
	
	/**
	 * Check the product's entitlement
	 * @param offeringInfo
	 */
	public boolean isEntitled(OfferingInfo offeringInfo);
	
	/**
	 * Get the Entitlement for the offeringInfo
	 * @param offeringInfo
	 */
	public Entitlement getEntitlement(OfferingInfo offeringInfo);

	/**
	 * Update the license
	 * @param license
	 * @param fileName
	 * @throws InvalidateLicenseException
	 */
	public void updateLicense(byte[] license, String fileName) throws InvalidateLicenseException;
	
	/**
	 * Set the product specific appSpecificLayer
	 * @param appSpecificLayer
	 */
	public void setAppSpecificLayer(AppSpecificLayer appSpecificLayer);

}
