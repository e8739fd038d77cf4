/*
 * Lazily creates the logger named by the bundle string on first use and returns that same Logger
 * on every later call.
 */
package com.ibm.cfs.cloud.openstack.internal;

import java.util.logging.Logger;

public class Log {
 
    private static final String BUNDLE_NAME = "com.ibm.cfs.cloud.openstack";
    
    private static Logger logger;
    
    
    /**
     * Returns a singleton occurrence
     */
    public static Logger getInstance() {
        if (logger==null) {
            logger = Logger.getLogger(BUNDLE_NAME);
        }
        return logger;
    }
}
