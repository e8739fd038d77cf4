package com.ibm.cfs.migration.console;

import java.util.logging.Logger;

/**
 * Provides the logger of the migration console component.
 */
public class Log {

	/**
	 * Name of the logger.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cfs.migration.console";

	/**
	 * Logger corresponding to this class.
	 */
	private static Logger logger = null;

	/**
	 * Creates the logger on the first call and returns that same instance on every later call.
	 */
	public static Logger getInstance() {
		if (logger==null) {
			logger = Logger.getLogger(BUNDLE_NAME);
		}
		return logger;
	}

}
