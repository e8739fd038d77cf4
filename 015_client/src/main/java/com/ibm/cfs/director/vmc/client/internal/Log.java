/*
 * Lazily creates one java.util.logging Logger named after this class's package and hands every
 * caller that same cached instance.
 */
package com.ibm.cfs.director.vmc.client.internal;

import java.util.logging.Logger;

public class Log
{
  private static Logger logger;
  
  public static Logger getInstance()
  {
    if (logger == null)
    {
      String className = Log.class.getPackage().getName();
      logger = Logger.getLogger(className);
    }
    return logger;
  }
}
