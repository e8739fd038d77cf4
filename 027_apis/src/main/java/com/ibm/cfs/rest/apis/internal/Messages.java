package com.ibm.cfs.rest.apis.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Messages class for translatable strings.
 */
public class Messages extends LocalizedMessages {

    private static final String NLS_MESSAGES = "nls.messages";

    /**
     * Created when the class loads. The "nls.messages" bundle is resolved through this class's own
     * class loader, so it must be packaged alongside it.
     */
    private static final Messages INSTANCE = new Messages();

    private Messages() {
        super(Messages.class.getClassLoader(), Messages.NLS_MESSAGES);
    }

    /**
     * @return the singleton instance of the localized strings.
     */
    public static LocalizedMessages getInstance() {
        return INSTANCE;
    }
}
