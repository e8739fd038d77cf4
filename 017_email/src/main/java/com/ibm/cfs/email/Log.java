package com.ibm.cfs.email;

import java.util.logging.Logger;

/**
 * A util class to obtain the logger for the email package
 *
 */
class Log {

    private static final String BUNDLE_NAME = "com.ibm.cfs.email";
    private static Logger logger;

    public static Logger getInstance() {
        // Logger.getLogger returns one logger per name, so a race here is harmless.
        if (logger == null) {
            logger = Logger.getLogger(BUNDLE_NAME);
        }
        return logger;
    }

}
