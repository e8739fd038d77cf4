/*
 * Lazily creates one java.util.logging Logger named after this package and hands the same cached
 * instance back on every later getInstance call.
 */
package com.ibm.cfs.director.v62x.base.client.internal;

import java.util.logging.Logger;

public class Log {
    private static Logger logger;

    public static Logger getInstance() {
        if (logger == null) {
            logger = Logger.getLogger(Log.class.getPackage().getName());
        }

        return logger;
    }
}
