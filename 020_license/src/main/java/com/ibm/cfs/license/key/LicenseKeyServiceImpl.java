/*
 * Handles the license key: updating it and reporting its entitlement. An update first checks the
 * caller's role, then copies the uploaded stream. It gives one copy's bytes to the SAM service
 * and, if asked, the other copy to the deployment cloud's access service. Reads and entitlement
 * checks both look up the SAM entitlement for an offering built from the product short name and
 * version. The SAM service and cloud manager must be injected through the setters before use; the
 * role checker is created lazily on the first check.
 */
package com.ibm.cfs.license.key;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.license.exceptions.LicenseKeyException;
import com.ibm.cfs.license.sam.InvalidateLicenseException;
import com.ibm.cfs.license.sam.SAMService;
import com.ibm.cfs.license.sam.vo.Entitlement;
import com.ibm.cfs.license.sam.vo.OfferingInfo;
import com.ibm.cfs.license.utils.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class LicenseKeyServiceImpl implements LicenseKeyService {
	
	/**
	 * Injected through setSamService; every public method except the role check dereferences it.
	 */
	private SAMService samService;
	private CloudManager cloudManager;
	/**
	 * Stays null until the first checkUser call, which creates it.
	 */
	private RoleChecker<LicenseKey> roleChecker;
	
	public LicenseKeyServiceImpl() {
	}
	
	public void setCloudManager(CloudManager cloudManager) {
		this.cloudManager = cloudManager;
	}

	public void setSamService(SAMService samService) {
		this.samService = samService;
	}

	@Override
	public void updateLicenseKey(CFSContext context, InputStream inputStream, boolean isUpdateIaasGW) throws LicenseKeyException {
		
		if (!checkUser(context, FixedLicenseKeyRoleChecker.Action.LICENSE_KEY_UPDATE)) {
			throw new LicenseKeyException(Messages.getInstance(), "exception.license.key.user.not.authorized", context.getUser().getName(),
					"update the license");
		}
		// An InputStream can be read only once, so the upload is copied: index 0 goes to SAM and
		// index 1 to the IaaS gateway. A null result is reported as an "sce" failure.
		InputStream[] inputStreamArray = LicenseKeyUtil.getInputStreamCopy(inputStream);
		if (inputStreamArray == null) {
			throw new LicenseKeyException("sce", (Throwable) null);
		}
		String fileName = LicenseKeyUtil.getLicenseKeyFileName();
		byte[] licenseFile = null;
		try {
			licenseFile = LicenseKeyUtil.input2byte(inputStreamArray[0]);
			samService.updateLicense(licenseFile, fileName);
		} catch (IOException | InvalidateLicenseException e) {
			// Both a read failure and a SAM rejection surface with the message "sce", which the
			// web service uses to choose its error text.
			throw new LicenseKeyException("sce", e);
		}
		// The gateway update runs only after SAM accepted the license, so an "iaasgw" failure
		// leaves SAM already holding the new license.
		if (isUpdateIaasGW) {
			try {
				Cloud cloud = cloudManager.getDeploymentCloud();
				CloudAccessService cloudAccessService = cloud.getAccessService();
				cloudAccessService.updateLicenseKey(inputStreamArray[1]);
			} catch (Exception e) {
				throw new LicenseKeyException("iaasgw", e);
			}
		}
	}
	
	@Override
	public LicenseKey getLicenseKeyInfo(CFSContext context) throws LicenseKeyException {
		
		OfferingInfo offeringInfo = getOfferingInfo();
		Entitlement entitlement = samService.getEntitlement(offeringInfo);
		
		if (entitlement != null) {
			LicenseKey licenseKey;
			// Only PERMANENT entitlements skip the day count; every other type also carries
			// leftDays, computed from now to the expiry timestamp.
			if (entitlement.getType() == Entitlement.Type.PERMANENT) {
				// permanent license
				licenseKey = new LicenseKey(entitlement.getProduct(), 
						entitlement.getVersion(),
						entitlement.getCustomerName(),
						entitlement.getStartDate(),
						entitlement.getExpiredDate(),
						entitlement.getDuration(),
						entitlement.getType());
			} else {
				// trial license
				Integer leftDays = LicenseKeyUtil.calculateDays(new Date(), entitlement.getExpiredDate().getTime());
				licenseKey = new LicenseKey(entitlement.getProduct(), 
						entitlement.getVersion(),
						entitlement.getCustomerName(),
						entitlement.getStartDate(),
						entitlement.getExpiredDate(),
						entitlement.getDuration(),
						entitlement.getType(),
						leftDays);
			}
			return licenseKey;
		} else {
			// A null entitlement means SAM has nothing for this offering, which is reported as a
			// localized error.
			throw new LicenseKeyException(Messages.getInstance(), "exception.license.key.error");
		}
	}

	@Override
	public boolean isEntitled() {
		return samService.isEntitled(getOfferingInfo());
	}
	
	private OfferingInfo getOfferingInfo() {
		ProductInfo productInfo = ProductInfo.getInstance();
		String version = productInfo.getVersion();
		String productName = productInfo.getShortname();
		
		// Only the exact short name "SmartCloud Entry" is renamed to "SCE"; any other name is used
		// as is.
		if (productName.equals("SmartCloud Entry")) {
			// SCE prefix
			productName = "SCE";
		}
		
		OfferingInfo offeringInfo = new OfferingInfo(productName, version);
		return offeringInfo;
	}
	
    /**
     * Asks the fixed role checker whether the context's user may perform the action, passing null
     * as the third argument.
     */
    private boolean checkUser(CFSContext context, FixedLicenseKeyRoleChecker.Action action) {
        if (roleChecker == null) {
            roleChecker = new FixedLicenseKeyRoleChecker();
        }
        return roleChecker.can(context.getUser(), action, null);
    }

}
