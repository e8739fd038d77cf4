package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Package-wide localized messages, loaded from the nls.messages bundle.
 */
public class Messages extends LocalizedMessages {
 
    /**
     * Name of the bundle that has message keys and the english language
     * strings.
     */
    private static final String NLS_MESSAGES = "nls.messages";
    
    /**
     * The instance to use.
     */
    private static final Messages INSTANCE = new Messages();
    
    /**
     * Initializes this instance of the MessageManager.
     * There will only be one global occurrence of this class.
     */
    private Messages() {
        // The bundle is looked up through this class's own class loader.
        super(Messages.class.getClassLoader(), NLS_MESSAGES);        
    }
    
    /**
     * Returns a singleton occurrence of this class.
     */
    public static LocalizedMessages getInstance() {
        return INSTANCE;
    }
}
