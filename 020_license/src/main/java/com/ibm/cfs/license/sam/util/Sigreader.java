package com.ibm.cfs.license.sam.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Reads the encoded public key that license signatures are verified with.
 */
public final class Sigreader {

	private final static String KEY_ALGORITHM = "RSA";

	public final static PublicKey generatePublicKey(byte[] publicKeyEnc) throws Exception {
		return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(publicKeyEnc));
	}
}
