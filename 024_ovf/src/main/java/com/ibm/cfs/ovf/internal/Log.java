package com.ibm.cfs.ovf.internal;

import java.util.logging.Logger;

/**
 * Central place for the Logger and Logger names
 *
 */
public class Log {
	
	private static final String BUNDLE_NAME = "com.ibm.cfs.ovf";

	private static Logger logger;

	/**
	 * Creates the package logger on the first call and returns the same one afterwards.
	 */
	public static Logger getInstance() {
		if (logger == null)
			logger = Logger.getLogger(BUNDLE_NAME);
		return logger;
	}

}
