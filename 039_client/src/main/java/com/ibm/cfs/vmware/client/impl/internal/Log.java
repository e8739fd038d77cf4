/*
 * Lazily creates one shared java.util.logging logger named for the client package and returns it
 * on every later call.
 */
package com.ibm.cfs.vmware.client.impl.internal;

import java.util.logging.Logger;

public class Log {

	private static final String BUNDLE_NAME = "com.ibm.cfs.vmware.client";

	private static Logger logger = null;

	static public Logger getInstance() {

		if (logger == null) {
			logger = Logger.getLogger(BUNDLE_NAME);
		}

		return logger;
	}

}
