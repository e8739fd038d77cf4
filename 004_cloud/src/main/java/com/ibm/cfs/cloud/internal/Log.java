/*
 * Hands out one shared java.util.logging Logger named com.ibm.cfs.cloud, created on first request.
 */
package com.ibm.cfs.cloud.internal;

import java.util.logging.Logger;

public class Log {

	private static final String BUNDLE_NAME = "com.ibm.cfs.cloud";
	private static Logger logger;
	
	public static Logger getInstance(){
		if( logger == null ){
			logger = Logger.getLogger(BUNDLE_NAME);
		}
		return logger;
	}	

}
