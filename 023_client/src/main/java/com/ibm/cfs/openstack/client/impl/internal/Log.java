/*
 * Lazily creates, then returns, the single java.util.logging Logger named by BUNDLE_NAME, which
 * the client classes share.
 */
package com.ibm.cfs.openstack.client.impl.internal;

import java.util.logging.Logger;

public class Log {

	private static final String BUNDLE_NAME = "com.ibm.cfs.openstack.client";
	

	private static Logger logger = null;


	public static Logger getInstance() {
		if( logger == null ) {
			logger = Logger.getLogger(BUNDLE_NAME);
		}
		
		return logger;
	}


}
