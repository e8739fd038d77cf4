package com.ibm.cfs.api;

import java.util.logging.Logger;

/**
 * Utility to get the logger for this package.
 */
public class Log {
	private static Logger logger;

	public static Logger getInstance(){
		// Lazy and unsynchronized; Logger.getLogger returns the same named logger, so racing first
		// calls agree.
		if(logger == null){
			logger = Logger.getLogger(Log.class.getPackage().getName());
		}
		return logger;
	}
}
