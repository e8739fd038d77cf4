/*
 * Lazily creates and caches the java.util.logging logger named after the bundle.
 */
package com.ibm.cfs.cloud.vmware.internal;

import java.util.logging.Logger;

public class Log { 

	private static final String BUNDLE_NAME = "com.ibm.cfs.cloud.vmware";

	private static Logger logger;

	public static Logger getInstance() {
		if (logger == null) {
			logger = Logger.getLogger(BUNDLE_NAME);
		}
		return logger;
	}
}
