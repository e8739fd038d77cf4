package com.ibm.cfs.rest.client.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Load the localization files from the correct location, for the current
 * class loader.
 */
public class Messages extends LocalizedMessages {

    private static final String NLS_MESSAGES = "nls.messages";

    /**
     * Built once, eagerly. The base class gets this class's own class loader and the
     * "nls.messages" bundle name, so lookup follows the loader that loaded this client.
     */
    private static final Messages INSTANCE = new Messages();

    private Messages() {
        super(Messages.class.getClassLoader(), NLS_MESSAGES);
    }
    public static LocalizedMessages getInstance() {
        return INSTANCE;
    }
}
