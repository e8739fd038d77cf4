/*
 * Checks an RSA signature over a string: the public key is built from encoded bytes through
 * Sigreader, then verified with SHA1withRSA.
 */
package com.ibm.cfs.license.sam.util;

import java.security.PublicKey;
import java.security.Signature;

/**
 * Verifies the signature of a string
 *
 */
public final class StringSigner {  
    
    private final static String SIGNATURE_ALGORITHM = "SHA1withRSA";
    
    public final static boolean verifySignature(byte[] publicKeyEnc, String s, byte[] sigToVerify) throws Exception {
        PublicKey pubKey = Sigreader.generatePublicKey(publicKeyEnc);
        return verify(pubKey, s, sigToVerify);
   }
    
    private final static boolean verify(PublicKey pubKey, String s, byte[] sigToVerify) throws Exception {
        Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
        sig.initVerify(pubKey);
        // getBytes uses the platform default charset, so non-ASCII input verifies only if it was
        // signed with the same encoding.
        byte[] bytes = s.getBytes();
        sig.update(bytes, 0, bytes.length);
        // A mismatch yields false; a malformed signature can throw instead, reaching the caller.
        boolean verifies = sig.verify(sigToVerify);
        return verifies;
    }

}
