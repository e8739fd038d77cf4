package com.ibm.cfs.services.cloud.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Messages for localization
 *
 */
public class Messages extends LocalizedMessages {

    private static final String NLS_MESSAGES = "nls.messages";
    /**
     * Created eagerly. The private constructor keeps this the only instance.
     */
    private static final Messages INSTANCE = new Messages();

    private Messages() {
        // The bundle is resolved through this class's own class loader.
        super(Messages.class.getClassLoader(), NLS_MESSAGES);
    }

    /**
     * Get Localized Messages instance
     *
     * @return the shared messages instance
     */
    public static LocalizedMessages getInstance() {
        return INSTANCE;
    }

}
