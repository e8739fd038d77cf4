package com.ibm.cfs.director.vmc.v23x.client.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * This class is used for the i18n java UM messages.
 *
 */
public class Messages extends LocalizedMessages {
    private static final String NLS_MESSAGES =
    "nls.messages"; //$NON-NLS-1$
    /**
     * One shared instance, built at class load. The private constructor makes getInstance the only
     * way to reach it.
     */
    private static final Messages INSTANCE = new Messages();

    private Messages() {
        // The "nls.messages" bundle is looked up through this class's own class loader.
        super(Messages.class.getClassLoader(), NLS_MESSAGES);
    }

    /**
     * Creates and get an instance.
     * @return A Messages object.
     */
    public static LocalizedMessages getInstance() {
        return INSTANCE;
    }
}
