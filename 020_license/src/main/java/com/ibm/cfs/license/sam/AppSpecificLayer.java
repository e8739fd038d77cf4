/*
 * Supplies product-specific licensing inputs: public key bytes and license directory.
 */
package com.ibm.cfs.license.sam;

import java.io.File;

public interface AppSpecificLayer {
	
	public byte[] getPublicKey();
	
	public File getLicenseDirectory();

}
