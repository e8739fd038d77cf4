package com.ibm.cfs.app.impl.internal;

import java.util.logging.Logger;

/**
 * Log will return the server logger used of all logging.
 * 
 *
 */
public class Log {

    private static final String BUNDLE_NAME = "com.ibm.cfs.app"; //$NON-NLS-1$

    private static Logger logger;

    /**
     * Every caller shares the one logger registered under BUNDLE_NAME, created on first use.
     */
    public static Logger getInstance() {
        if (logger == null) {
            logger = Logger.getLogger(BUNDLE_NAME);
        }
        return logger;
    }

}
