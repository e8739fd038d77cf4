package com.ibm.cfs.messaging.internal;

import java.util.logging.Logger;

/**
 * an utility class used to get a reference to the messaging <code>Logger</code> instance, created on first use.
 *
 */
public class Log {

  private final static String BUNDLE_NAME = "com.ibm.cfs.messaging";

  private static Logger logger;

  public static Logger getInstance() {
    if (logger == null) {
      logger = Logger.getLogger(BUNDLE_NAME);
    }
    return logger;
  }
}
