package com.ibm.cfs.services.network.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * A Messages instance that looks up translated messages for the network configuration 
 * component. 
 * Please get this instance using the 
 * getInstance method.
 */
public class Messages extends LocalizedMessages {
	
	/** The messages resource bundle */
	private static final String NLS_MESSAGES = "nls.messages";

	/**
	 * Built eagerly when the class loads; the private constructor prevents other instances.
	 */
	private static final Messages INSTANCE = new Messages();
	
	private Messages() {
		// The bundle is looked up with this class's own loader, so it must be visible to that
		// loader.
		super(Messages.class.getClassLoader(), NLS_MESSAGES);
	}

	/**
	 * Returns a Messages instance.
	 * @return Messages an instance of Messages.
	 */
	public static LocalizedMessages getInstance() {
		return INSTANCE;	
	}
}
