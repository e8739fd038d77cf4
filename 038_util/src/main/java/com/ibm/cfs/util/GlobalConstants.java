package com.ibm.cfs.util;

/**
 * Holds the same charset name as FileUtils.UTF_8.
 */
public class GlobalConstants {

	/**
	 * Content encoding UTF8
	 */
	public static final String UTF8 = "UTF-8";
}
