package com.ibm.cfs.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	public static String getFileMD5(File file) throws IOException{
        // Returns null for a missing path or a directory.
        if(!file.exists() || !file.isFile()){  
            return null;  
        }
        MessageDigest digest = null;  
        FileInputStream in = null;
        try {  
        	digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len;  
            while ((len = in.read(buffer, 0, 1024)) != -1) {
            	digest.update(buffer, 0, len);
            }
        } catch (NoSuchAlgorithmException e) {
        	return null;
        } finally {
        	if (in != null) {
        		in.close();
        	}
        }
        // Signum 1 keeps the value non-negative. The text is padded with leading zeros to 32
        // characters, so a digest starting 0x0a gives text starting "0a".
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
	}
}
