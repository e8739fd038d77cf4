/*
 * Supplies one shared instance that loads localized text from the nls.messages bundle through this
 * class's class loader.
 */
package com.ibm.cfs.ovf.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Accessor for locale-dependent messages.
 *
 */
public class Messages extends LocalizedMessages {
	private static final String NLS_MESSAGES = "nls.messages";
	private static final Messages INSTANCE = new Messages();

	private Messages() {
		// Private to ensure Singleton status
		super(Messages.class.getClassLoader(), NLS_MESSAGES);
	}

	public static LocalizedMessages getInstance() {
		return INSTANCE;
	}
}
