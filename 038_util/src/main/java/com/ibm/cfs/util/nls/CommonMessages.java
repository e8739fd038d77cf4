/*
 * Singleton catalog for shared text that other catalogs redirect to when a stored value begins
 * with the common. prefix.
 */
package com.ibm.cfs.util.nls;

import java.util.Locale;

public class CommonMessages extends LocalizedMessages {
	
	public static final String COMMON_MGG_PREFIX = "common.";
	
	private static final String NLS_MESSAGES = "nls.messages";

	private static final CommonMessages INSTANCE = new CommonMessages();
		
	/**
	 * Declared after INSTANCE because static fields initialize in order; resolved once, at class
	 * load, with the default locale.
	 */
	public static final String EXCEPTION_PREFIX = INSTANCE.getString(Locale.getDefault(), "common.exception.prefix");
	
	private CommonMessages(){
		super(CommonMessages.class.getClassLoader(), NLS_MESSAGES);
	}

	public static CommonMessages getInstance(){
		return INSTANCE;
	}
}
