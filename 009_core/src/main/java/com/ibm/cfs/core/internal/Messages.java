package com.ibm.cfs.core.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

public class Messages extends LocalizedMessages {

    // Shared messages from this project will be contained in a file with this name.
    private static final String NLS_MESSAGES = "nls.messages";

    /**
     * Created when the class loads; the constructor is private, so this is the only instance.
     */
    private static final Messages INSTANCE        = new Messages();

    private Messages() {
        // The bundle is looked up through this class's loader.
        super(Messages.class.getClassLoader(), NLS_MESSAGES);
    }

    public static Messages getInstance() {
        return INSTANCE;
    }
}
