/*
 * Hands out one shared java.util.logging Logger for this bundle, looked up by name on first use
 * and then cached.
 */
package com.ibm.cfs.rest.apis.internal;

import java.util.logging.Logger;

/**
 * Logging facility for restlets.
 */
public class Log {

    private static final String BUNDLE_NAME = "com.ibm.cfs.rest.apis";

    private static Logger logger;

    public static Logger getInstance() {
        if (logger == null) {
            // Set logger for logging
            logger = Logger.getLogger(BUNDLE_NAME);
        }

        return logger;
    }
}
