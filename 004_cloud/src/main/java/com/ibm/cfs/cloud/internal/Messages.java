/*
 * Singleton LocalizedMessages loaded through this class's class loader from the nls.messages
 * bundle, passed as the first argument to each CloudException in the cloud services.
 */
package com.ibm.cfs.cloud.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

public class Messages extends LocalizedMessages {

	private final static String NLS_MESSAGES = "nls.messages";
	
	private final static Messages INSTANCE = new Messages();
	
	private Messages() {
		super(Messages.class.getClassLoader(), NLS_MESSAGES);
	}
	
	/**
	 * Returns a singleton instance of the localized messages
	 */
	public static LocalizedMessages getInstance() {
		return INSTANCE;
	}
}
