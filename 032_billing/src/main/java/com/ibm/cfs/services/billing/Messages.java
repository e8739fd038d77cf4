/*
 * Singleton that loads the billing package's localized message text from the "nls.messages" bundle
 * through this class's class loader.
 */
package com.ibm.cfs.services.billing;

import com.ibm.cfs.util.nls.LocalizedMessages;

public class Messages extends LocalizedMessages {
    private static final String NLS_MESSAGES="nls.messages";
    private static final Messages INSTANCE=new Messages();

    /**
     * Private constructor.
     */
    private Messages()
    {
        super(Messages.class.getClassLoader(),NLS_MESSAGES);
    }

    public static LocalizedMessages getInstance()
    {
         return INSTANCE;
    }
}
