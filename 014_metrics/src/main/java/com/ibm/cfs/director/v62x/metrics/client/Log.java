/*
 * Lazily creates and caches one java.util.logging logger named after this class's package.
 */
package com.ibm.cfs.director.v62x.metrics.client;

import java.util.logging.Logger;

public class Log 
{
	private static Logger logger;

	public static Logger getInstance()
	{
		if (logger == null)
			logger = Logger.getLogger(Log.class.getPackage().getName());
		return logger;
	}
}
