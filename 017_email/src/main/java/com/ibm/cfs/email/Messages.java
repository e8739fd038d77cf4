/*
 * Names the "nls.messages" bundle and this class's loader to the LocalizedMessages base, and
 * shares one instance, built when the class loads, through getInstance.
 */
package com.ibm.cfs.email;

import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * A messages definition for the email package
 * 
 */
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
