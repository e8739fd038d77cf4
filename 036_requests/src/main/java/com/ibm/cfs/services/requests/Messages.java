/*
 * Singleton that supplies localized message text from the nls.messages bundle, loaded through this
 * class's own class loader.
 */
package com.ibm.cfs.services.requests;

import com.ibm.cfs.util.nls.LocalizedMessages;

public class Messages extends LocalizedMessages {
	private static final String NLS_MESSAGES = "nls.messages";
	private final static Messages INSTANCE = new Messages();

	private Messages() {
		super(Messages.class.getClassLoader(), NLS_MESSAGES);
	}

	public static LocalizedMessages getInstance() {
		return INSTANCE;
	}

}
