/*
 * Supplies the java.util.logging logger shared by the auth code, looked up by name on the first
 * getInstance call.
 */
package com.ibm.cfs.services.auth.internal;

import java.util.logging.Logger;

@SuppressWarnings("javadoc")
public class Log {

    private static final String BUNDLE_NAME = "com.ibm.cfs.services.base";

    private static Logger logger;

    public static Logger getInstance() {
        if (logger == null) {
            logger = Logger.getLogger(BUNDLE_NAME);
        }
        return logger;
    }
}
