/*
 * Supplies the fixed public key and the license directory for the layer that checks license keys.
 */
package com.ibm.cfs.license.key;

import com.ibm.cfs.license.sam.AppSpecificLayer;
import com.ibm.cfs.util.FileUtils;

import java.io.File;

public class AppSpecificLayerImpl implements AppSpecificLayer {

	@Override
	public byte[] getPublicKey() {
		// Every call returns the same shared array, so writing into it changes the key that all
		// later callers see.
		return publicKey;
	}

	// Encoded public key used to verify license keys (placeholder value)
	private static final byte[] publicKey = new byte[162];

	@Override
	public File getLicenseDirectory() {
		// No separator is added between the home path and "licenses".
		String licenseKeyFileDirectory = new StringBuilder(String.valueOf(FileUtils.getCFSHome())).append("licenses").toString();
		File ldf = new File(licenseKeyFileDirectory);
		return ldf;
	}

}
