package com.ibm.cfs.persistence;

import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Messages is the message class of the persistence component.
 */
public class Messages extends LocalizedMessages {
	/** The name of the message bundle */
	private static final String NLS_MESSAGES = "nls.messages"; //$NON-NLS-1$

	/**
	 * There is only one instance of this class.
	 */
	private static final Messages INSTANCE = new Messages();

	/**
	 * Creates a new Messages object.
	 */
	private Messages() {
		// The bundle is looked up through this class's own class loader, so it must be on that
		// loader's path.
		super(Messages.class.getClassLoader(), NLS_MESSAGES);
	}

	/**
	 * @return the INSTANCE
	 */
	public static LocalizedMessages getInstance() {
		// The single shared instance is created once, when the class is initialized.
		return INSTANCE;
	}

}
