/*
 * Provides one shared LocalizedMessages instance, built at class load from the nls.messages bundle
 * through this class's loader; the private constructor blocks any other instance.
 */
package com.ibm.cfs.services.base.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Localized messages handler for base services.
 */
public class Messages extends LocalizedMessages {
	
	private static final String NLS_MESSAGES = "nls.messages";
	
	private static final Messages INSTANCE = new Messages();
	
	private Messages() {
		super(Messages.class.getClassLoader(), NLS_MESSAGES);
	}
	
	public static LocalizedMessages getInstance() {
		return INSTANCE;
	}

}
