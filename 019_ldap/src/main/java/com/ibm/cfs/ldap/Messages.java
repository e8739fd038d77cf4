package com.ibm.cfs.ldap;

import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * This class provides access to messages stored in the message bundle.  It is
 * a singleton-style class.  To get localized messages, use the following:
 * 
 * <code>
 *     Messages.getInstance().getString("message.key")
 * </code>
 *
 */
public class Messages extends LocalizedMessages {
	
    private static final String NLS_MESSAGES = "nls.messages";
    
    /**
     * Created when the class loads, so every caller shares this one bundle.
     */
    private static final Messages INSTANCE = new Messages();
	
	private Messages() {
		// The "nls.messages" bundle is resolved through this class's loader.
		super(Messages.class.getClassLoader(), NLS_MESSAGES);
	}
	
	public static LocalizedMessages getInstance() { return INSTANCE; }
}
