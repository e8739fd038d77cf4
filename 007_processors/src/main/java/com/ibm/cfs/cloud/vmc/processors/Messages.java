/*
 * Holds one shared set of localized message strings, loaded with this class's class loader from
 * the nls.messages base name.
 */
package com.ibm.cfs.cloud.vmc.processors;

import com.ibm.cfs.util.nls.LocalizedMessages;

public class Messages extends LocalizedMessages {
	private Messages() {
		super(Messages.class.getClassLoader(), NLS_MESSAGES);
	}

	private static final String NLS_MESSAGES = "nls.messages"; //$NON-NLS-1$

	private static final Messages INSTANCE = new Messages();

	public static LocalizedMessages getInstance() {
		return INSTANCE;
	}

}
