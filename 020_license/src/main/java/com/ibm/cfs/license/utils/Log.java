/*
 * Supplies one shared java.util.logging Logger named after this package, created on the first call
 * to getInstance and reused on later calls.
 */
package com.ibm.cfs.license.utils;

import java.util.logging.Logger;

public class Log {

	private static Logger logger;
	
	public static Logger getInstance() {

		if (logger == null) {
			logger = Logger.getLogger(Log.class.getPackage().getName());
		}

		return logger;
	}
	
}
