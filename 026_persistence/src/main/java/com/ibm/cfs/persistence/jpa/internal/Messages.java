package com.ibm.cfs.persistence.jpa.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * The {@class Messages} class exposes the localized messages of the
 * nls.messages bundle to other classes in this package.
 * 
 */
public class Messages extends LocalizedMessages {
    
    private static final String NLS_MESSAGES = "nls.messages" ;

    private static final Messages INSTANCE = new Messages() ;
    
    private Messages() {
        // Loads the nls.messages bundle through this class's own class loader, so the bundle is
        // resolved from the loader that loaded this package.
        super( Messages.class.getClassLoader(), NLS_MESSAGES ) ;
    }

    public static LocalizedMessages getInstance() {
        return INSTANCE ;
    }
}
