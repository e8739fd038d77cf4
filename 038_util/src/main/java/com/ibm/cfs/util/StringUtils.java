package com.ibm.cfs.util;

/**
 * Null-safe string checks and cuts.
 */
public class StringUtils {

	/**
	 * True for null or "". A string of spaces is not empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * The first len characters, the whole string when it is shorter, or null for null.
	 */
	public static String left(String s, int len) {
		if (s == null)
			return null;
		if (len < 0)
			return ""; //$NON-NLS-1$
		return s.length() <= len ? s : s.substring(0, len);
	}

	/**
	 * The last len characters, the whole string when it is shorter, or null for null.
	 */
	public static String right(String s, int len) {
		if (s == null)
			return null;
		if (len < 0)
			return ""; //$NON-NLS-1$
		return s.length() <= len ? s : s.substring(s.length() - len);
	}
}
