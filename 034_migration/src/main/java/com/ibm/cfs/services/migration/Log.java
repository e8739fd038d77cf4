/*
 * Hands out one shared java.util.logging Logger for the migration package, created on first
 * request.
 */
package com.ibm.cfs.services.migration;

import java.util.logging.Logger;

public class Log {
	private static final String BUNDLE_NAME = "com.ibm.cfs.services.migration";
	private static Logger logger;
	
	static public Logger getInstance() {		
		// The logger is looked up only on the first call and the same instance is returned
		// afterwards.
		if (logger == null) {
			logger = Logger.getLogger(BUNDLE_NAME);
		}		
		
		return logger;
	}	
}
