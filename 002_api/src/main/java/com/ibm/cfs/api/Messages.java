package com.ibm.cfs.api;

import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Utility to get language-specific messages.
 */
public class Messages extends LocalizedMessages {
	/// Name of the resource bundle to provide resources for this package
	private static final String NLS_MESSAGES = "nls.messages";

	/// Class instance to use for the static methods in this class.
	private static final Messages INSTANCE = new Messages();

	/// Constructs a singleton object.
	private Messages(){
		// The "nls.messages" bundle is looked up through the loader that loaded Messages, so it
		// must be visible there.
		super(Messages.class.getClassLoader(), NLS_MESSAGES);
	}

	/**
	 * @return the singleton object of this class.
	 */
	public static LocalizedMessages getInstance() {
		// Created eagerly when the class loads, so this never returns null.
		return INSTANCE;
	}
}
