/*
 * Gives the migration package one shared set of localized messages, read from the "nls.messages"
 * resources through this class's loader.
 */
package com.ibm.cfs.services.migration;

import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

public class Messages extends LocalizedMessages {
	private static final String NLS_MESSAGES = "nls.messages";
	private static final Messages INSTANCE = new Messages();
	/**
	 * INSTANCE must stay declared above this line, because static fields initialize in order and
	 * INSTANCE would still be null here otherwise.
	 */
	public static final String EXCEPTION_PREFIX = INSTANCE.getString(Locale.getDefault(), "common.exception.prefix");

	private Messages() {
		super(Messages.class.getClassLoader(), NLS_MESSAGES);
	}
	public static LocalizedMessages getInstance () {
		return INSTANCE;
	}
}
