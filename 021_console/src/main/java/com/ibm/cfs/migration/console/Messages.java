package com.ibm.cfs.migration.console;

import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

/**
 * This class provides access to externalized/localized messages for the component.
 *
 */
public class Messages extends LocalizedMessages {

	/**
	 * Name of the resource bundle with NLS messages for this component.
	 */
	private static final String NLS_MESSAGES = "nls.messages"; //$NON-NLS-1$

	/**
	 * Singleton instance of this class.
	 */
	private static final Messages INSTANCE = new Messages();

	/**
	 * Prefix used for exceptions thrown by the component.
	 */
	public static final String EXCEPTION_PREFIX = INSTANCE.getString(Locale.getDefault(), "common.exception.prefix");

	/**
	 * Constructor.
	 */
	private Messages() {

		// Loads the nls.messages bundle through this class's own class loader.
		super(Messages.class.getClassLoader(), NLS_MESSAGES);
	}

	/**
	 * Every call returns the same singleton, typed as the base LocalizedMessages.
	 */
	public static LocalizedMessages getInstance() {

		return INSTANCE;
	}
}
