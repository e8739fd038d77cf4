package com.ibm.cfs.util;

import java.util.Locale;

/**
 * Facts about the operating system the server runs on.
 */
public class OsUtils {

	/**
	 * True when the os.name system property starts with "Windows".
	 */
	public static boolean isWindowsOs() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("windows"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
