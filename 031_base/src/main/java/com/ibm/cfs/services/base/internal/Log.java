/*
 * Hands out a single java.util.logging Logger named by BUNDLE_NAME, created on the first
 * getInstance call and reused afterwards.
 */
package com.ibm.cfs.services.base.internal;

import java.util.logging.Logger;

/**
 * Wrapper around the logger facility.
 */

public class Log {

    private static final String BUNDLE_NAME = "com.ibm.cfs.services.base";
    
    private static Logger logger;
    
    public static Logger getInstance() {
    	if (logger == null) {
    		logger = Logger.getLogger(BUNDLE_NAME);
    	}
    	return logger;
    }
  
}
