package com.ibm.cfs.persistence.jpa.internal;

import java.util.logging.Logger;

/**
 * The {@class Log} class exposes the logger instance to other classes that
 * are in the same package.
 */
public class Log {

    private static final String BUNDLE_NAME = "com.ibm.cfs.persistence.jpa";
    
    private static Logger logger = null ;

    /**
     * Creates the logger on first call; later calls return the cached instance.
     */
    public static Logger getInstance() {
        if ( logger == null ) {
            logger = Logger.getLogger( BUNDLE_NAME ) ;
        }
        return logger ;
    }
}
