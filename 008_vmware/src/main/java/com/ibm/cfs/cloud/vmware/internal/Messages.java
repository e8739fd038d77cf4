package com.ibm.cfs.cloud.vmware.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * <p>
 * This singleton class loads the messages.properties file and makes those messages available for use.
 * </p>
 */

public class Messages extends LocalizedMessages { 

	private static final String NLS_MESSAGES = "nls.messages";
	/**
	 * Created once, eagerly; the private constructor makes every caller share this instance.
	 */
	private static final Messages INSTANCE = new Messages();
	
	private Messages() { 
		super(Messages.class.getClassLoader(), NLS_MESSAGES);
	}
	
	public static LocalizedMessages getInstance() { 
		return INSTANCE;
	}
}
