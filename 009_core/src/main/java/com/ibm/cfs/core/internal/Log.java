/*
 * Lazily creates the shared java.util.logging logger named after the core package and returns it
 * on each call.
 */
package com.ibm.cfs.core.internal;

import java.util.logging.Logger;

public class Log {

    private static final String BUNDLE_NAME = "com.ibm.cfs.core";

    private static Logger       logger;

    public static Logger getInstance() {
        if (logger == null) {
            logger = Logger.getLogger(BUNDLE_NAME);
        }
        return logger;
    }
}
