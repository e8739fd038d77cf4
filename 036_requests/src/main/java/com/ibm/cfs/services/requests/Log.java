/*
 * Lazily creates the package's java.util.logging Logger on first call and returns that same
 * instance afterwards.
 */
package com.ibm.cfs.services.requests;

import java.util.logging.Logger;

public class Log {

	private static final String BUNDLE_NAME = "com.ibm.cfs.services.requests";
	private static Logger logger;
	
	public static Logger getInstance() {
		if(logger == null)
			logger = Logger.getLogger(BUNDLE_NAME);
		return logger;
	}
}
