package com.ibm.cfs.director.client.common.internal;

import java.util.logging.Logger;

/**
 * An interface for retrieving the runtime logger.
 */
public class Log {

  private static Logger logger = null;

  /**
   * The logger is created on first use and named after this package, so all classes here share it.
   */
  public static Logger getInstance() {
    if (logger == null) {
      // logger must be defined before use.
      logger = Logger.getLogger(Log.class.getPackage().getName());
    }
    return logger;
  }
}
