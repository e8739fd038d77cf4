/*
 * Hands the billing package one shared JDK Logger, named for the package, created on first
 * request.
 */
package com.ibm.cfs.services.billing;

import java.util.logging.Logger;

public class Log {
	private static final String BUNDLE_NAME = "com.ibm.cfs.services.billing";
	private static Logger logger;

	public static Logger getInstance() {
		if (logger == null) {
			logger = Logger.getLogger(BUNDLE_NAME);
		}
		return logger;
	}
}
