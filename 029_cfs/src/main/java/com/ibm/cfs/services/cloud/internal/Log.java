package com.ibm.cfs.services.cloud.internal;

import com.ibm.cfs.util.nls.CommonMessages;

import java.util.logging.Logger;

/**
 * Logging tool for the cloud services package.
 *
 */
public class Log {
    private static final String BUNDLE_NAME = "com.ibm.cfs.services.cloud";

    private static Logger logger;

    /**
     * Return a Logger
     *
     * @return Logger
     */
    public static Logger getInstance() {
        // The first call creates the logger. Logger.getLogger returns the same logger for a given
        // name, so two overlapping first calls still end up with one instance.
        if (logger == null) {
            logger = Logger.getLogger(BUNDLE_NAME);
        }

        return logger;
    }

    /**
     * generate an exception message and log it
     * @param exceptionType
     * @param messageKey
     */
    public static void exception(Class<? extends Throwable> exceptionType, String messageKey){
    	// Passes null as the replacements array, so the message is looked up with no
    	// substitutions.
    	exception(exceptionType, messageKey, null);
    }

    /**
     * generate an exception message and log it
     * @param exceptionType
     * @param messageKey
     * @param replacements
     */
    public static void exception(Class<? extends Throwable> exceptionType, String messageKey, Object... replacements){
    	String msg = Messages.getInstance().getString(messageKey, replacements);
    	// The message is logged at SEVERE as the prefix, the exception's simple name, " - ", then
    	// the localized text. Nothing is thrown.
    	getInstance().severe(CommonMessages.EXCEPTION_PREFIX + exceptionType.getSimpleName() + " - " + msg);    	
    }
}
