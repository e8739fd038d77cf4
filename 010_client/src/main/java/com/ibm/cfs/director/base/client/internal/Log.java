package com.ibm.cfs.director.base.client.internal;

import java.util.logging.Logger;

/*
 * The Log class allows a common access point to a single logger instance
 * across all classes in this process.
 */
public class Log 
{
	private static Logger logger = null;
	
	public static Logger getInstance()
	{
		// Created on first call; the logger is named after this package.
		if (logger == null) logger = Logger.getLogger(Log.class.getPackage().getName());
		return logger;
	}
}
