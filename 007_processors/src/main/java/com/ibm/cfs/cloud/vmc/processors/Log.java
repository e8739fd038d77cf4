package com.ibm.cfs.cloud.vmc.processors;

import java.util.logging.Logger;

public class Log {
	private static final String BUNDLE_NAME = "com.ibm.cfs.cloud.vmc.processors"; //$NON-NLS-1$
	private static Logger logger = null;

	/**
	 * Get the singleton Logger instance for the deploy processor
	 * 
	 * @return the logger
	 */
	public static Logger getInstance() {
		// Created on first call; later calls return the same logger for this package name.
		if (logger == null) {
			logger = Logger.getLogger(BUNDLE_NAME);
		}
		return logger;
	}
}
