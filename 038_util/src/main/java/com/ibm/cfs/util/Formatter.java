package com.ibm.cfs.util;

import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Text helpers shared by the resources: property values, lists, comparisons and e-mail checks.
 */
public class Formatter {
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+"); //$NON-NLS-1$

	/**
	 * The property's value with surrounding white space removed, or null when it is not set.
	 */
	public static String getTrimmedProperty(Properties properties, String key) {
		if (properties == null)
			return null;
		String value = properties.getProperty(key);
		return value == null ? null : value.trim();
	}

	/**
	 * True for an address of the form name@domain.tld; false for null.
	 */
	public static boolean isValidEmailAddress(String address) {
		return address != null && EMAIL.matcher(address.trim()).matches();
	}

	/**
	 * Compares two strings, a null one sorting before any other; two nulls are equal.
	 */
	public static int stringCompare(String s1, String s2) {
		if (s1 == null)
			return s2 == null ? 0 : -1;
		if (s2 == null)
			return 1;
		return s1.compareTo(s2);
	}

	/**
	 * The non-empty values joined by the separator, with no spaces; null and "" values are left
	 * out, so ["", ""] gives "".
	 */
	public static String toString(List<String> values, char separator) {
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			if (value == null || value.isEmpty())
				continue;
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(value);
		}
		return sb.toString();
	}

	/**
	 * The values as comma-separated text: "a, b, c".
	 */
	public static String toStringOfCSVs(List<String> values) {
		return toStringOfCSVs(values, true);
	}

	/**
	 * The values separated by ", " with spaces, or by "," without; "" for null or empty.
	 */
	public static String toStringOfCSVs(List<String> values, boolean withSpaces) {
		if (values == null)
			return ""; //$NON-NLS-1$
		return String.join(withSpaces ? ", " : ",", values); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
