/*
 * Hands out one java.util.logging Logger named for the metering package, created on the first
 * getInstance call and reused afterwards.
 */
package com.ibm.cfs.services.metering.internal;

import java.util.logging.Logger;

public class Log {

    private static final String BUNDLE_NAME = "com.ibm.cfs.services.metering";
	private static Logger logger = null;

	/**
	 * Embedded log object
	 */
	public static Logger getInstance(){
		if(logger == null)
			logger = Logger.getLogger(BUNDLE_NAME);
		return logger;
	}
}
