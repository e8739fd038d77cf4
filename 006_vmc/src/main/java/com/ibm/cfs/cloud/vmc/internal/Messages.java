package com.ibm.cfs.cloud.vmc.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * This class constitutes a NLS wrapper for this bundle, which provides the
 * correct resource bundle for looking up message resources.
 * 
 */
public class Messages extends LocalizedMessages
{
	private static final String NLS_MESSAGES = "nls.messages";
	/**
	 * Eager singleton. The "nls.messages" bundle is resolved through this class's own class
	 * loader.
	 */
	private static final Messages INSTANCE = new Messages();
	
	private Messages()
	{
		super(Messages.class.getClassLoader(), NLS_MESSAGES);
	}
	
	public static LocalizedMessages getInstance()
	{
		return INSTANCE;
	}
}
