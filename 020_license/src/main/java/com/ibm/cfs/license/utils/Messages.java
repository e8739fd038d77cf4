/*
 * Singleton holder for the localized message catalog with resource base name nls.messages, loaded
 * through this class's class loader. Callers reach it only through getInstance, which other
 * classes use to parse message strings into an id and text.
 */
package com.ibm.cfs.license.utils;

import com.ibm.cfs.util.nls.LocalizedMessages;

@SuppressWarnings("nls")
public class Messages extends LocalizedMessages {

	private static final String NLS_MESSAGES = "nls.messages";
	
	public static final String IAAS_GW_MESSAGE = "iaasgw";
	public static final String SCE_MESSAGE = "sce";
	
	private static final Messages INSTANCE = new Messages();
		
	private Messages() {
		super(Messages.class.getClassLoader(), NLS_MESSAGES);
	}
	
	public static LocalizedMessages getInstance() {
		return INSTANCE;
	}
}
