/*
 * Lazily fetches the java.util.logging Logger named after this package's message bundle and caches
 * it; later calls return the cached instance.
 */
package com.ibm.cfs.util.internal;

import java.util.logging.Logger;

public class Log {
	
	private static final String BUNDLE_NAME = "com.ibm.cfs.util";
    private static Logger logger = null;
    
    public static Logger getInstance() {
        if (logger == null) {
            logger = Logger.getLogger(BUNDLE_NAME);
        }
        
        return logger;
    }
}
