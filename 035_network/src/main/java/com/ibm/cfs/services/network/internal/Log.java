package com.ibm.cfs.services.network.internal;

import java.util.logging.Logger;

/**
 * Utility class used to get an instance of a Logger
 */
public class Log {

    /**
     * Used as the logger name, not as a resource bundle.
     */
    private static final String BUNDLE_NAME = "com.ibm.cfs.services.conf";
    
    private static Logger logger;
    
    /**
     * Get a instance of a Logger
     * @return the shared Logger
     */
    public static Logger getInstance(){
        // Created on first call and reused after.
        if (logger == null) {
            logger = Logger.getLogger(BUNDLE_NAME);
        }
        return logger;
    }
}
