package com.ibm.cfs.update.console.internal;

import java.util.logging.Logger;

public class Log {
	/**
	 * Logger instance shared by this package.
	 */
	private static Logger logger = null;

	/**
	 * Returns the package logger, creating it on first use.
	 * @return the logger named after this package
	 */
	public static Logger getInstance() {
		// Concurrent first calls may both assign here; getLogger hands back the logger already
		// registered under that name.
		if (logger==null) {
			logger = Logger.getLogger(Log.class.getPackage().getName());		
		}
		return logger;
	}

}
