package com.ibm.cfs.rest.client.internal;

import java.util.logging.Logger;

/**
 * Shared Log object to be used across all classes of the client.
 */
public class Log {

    /**
     * Created lazily on the first call; the logger is named after this class's package.
     */
    private static Logger logger;

    public static Logger getInstance() {
        if (logger == null) {
            logger = Logger.getLogger(Log.class.getPackage().getName());
        }
        return logger;
    }
}
