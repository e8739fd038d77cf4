package com.ibm.cfs.app.impl.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

/**
 * Component messages
 */
public class Messages extends LocalizedMessages {
    private static final String NLS_MESSAGES = "nls.messages";

    /**
     * This must stay declared before EXCEPTION_PREFIX, because static fields initialize in textual
     * order and the prefix lookup needs a built instance.
     */
    private static final Messages INSTANCE = new Messages();

    /** Exception message prefix in the default locale */
    public static final String EXCEPTION_PREFIX = INSTANCE.getString(Locale.getDefault(), "common.exception.prefix");

    private Messages() {
        super(Messages.class.getClassLoader(), NLS_MESSAGES);
    }

    /**
     * Get the CFS messages.
     *
     * @return the instance of this class to use
     */
    public static LocalizedMessages getInstance() {
        return INSTANCE;
    }
}
