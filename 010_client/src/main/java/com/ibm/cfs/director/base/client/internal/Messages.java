/*
 * Holds one shared Messages instance, created when the class loads, and passes this class's class
 * loader and the nls.messages bundle name to LocalizedMessages.
 */
package com.ibm.cfs.director.base.client.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

public class Messages extends LocalizedMessages
{
	private static final String NLS_MESSAGES = "nls.messages";
	private static final Messages INSTANCE = new Messages();

	private Messages()
	{
		super(Messages.class.getClassLoader(), NLS_MESSAGES);
	}

	public static LocalizedMessages getInstance()
	{
		return Messages.INSTANCE;
	}
}
