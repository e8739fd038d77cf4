/*
 * Lazily creates and hands out one shared JDK logger named after this package.
 */
package com.ibm.cfs.ldap;

import java.util.logging.Logger;

public class Log {
    private static Logger logger;
    
    public static Logger getInstance()
    {
        if (logger == null) {
            logger = Logger.getLogger(Log.class.getPackage().getName());
        }
        return logger;
    }
}
