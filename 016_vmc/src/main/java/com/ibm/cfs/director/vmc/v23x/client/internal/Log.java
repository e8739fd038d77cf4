package com.ibm.cfs.director.vmc.v23x.client.internal;

import java.util.logging.Logger;

/**
 * This class is used for the logging java UM messages.
 *
 */
public class Log {
    private static Logger logger;


    /**
     * Creates an instance of a <code>Logger</code>
     * @return A Logger object.
     */
    public static Logger getInstance() {
        // The logger is created on first use and then reused. It is named after this package, so
        // logging settings for that package name apply to it.
        if(logger == null) {
            logger = Logger.getLogger(Log.class.getPackage().getName());
        }
        return logger;
    }
}
