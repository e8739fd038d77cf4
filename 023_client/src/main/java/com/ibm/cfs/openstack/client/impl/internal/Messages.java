/*
 * Exposes one eagerly built LocalizedMessages singleton that loads the nls.messages bundle through
 * this class's own class loader.
 */
package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

public class Messages extends LocalizedMessages {

	private static final String NLS_MESSAGES = "nls.messages";
	private static final Messages INSTANCE = new Messages();
	
	private Messages() {
		super(Messages.class.getClassLoader(), NLS_MESSAGES);
	}
	
	public static LocalizedMessages getInstance() {
		return INSTANCE;
	}


}
