/*
 * Holds one eagerly created, package-wide LocalizedMessages instance built from this class's class
 * loader and the nls.messages base name, which getInstance returns.
 */
package com.ibm.cfs.update.console.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

public class Messages extends LocalizedMessages {
	
	/**
	 * NLS bundle base name
	 */
	private static final String NLS_MESSAGES = "nls.messages"; //$NON-NLS-1$
	
	private static final Messages INSTANCE = new Messages();
	
	private Messages() {
		super(Messages.class.getClassLoader(),NLS_MESSAGES);
	} 
	
	public static LocalizedMessages getInstance() {
		return INSTANCE;
	}
}
