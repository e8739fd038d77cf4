package com.ibm.cfs.rest.client.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

/**
 * Static functions to be used by various parts of the Client.
 * Formatting, tokens, tooling, reference strings, and other stuff
 * that just doesn't belong anywhere else.
 */
public class RequestUtils {

	/**
	 * Template tokens are written $name$; the same character opens and closes them.
	 */
	public static final String REPLACEMENT_TOKEN_START = "$";
	public static final String REPLACEMENT_TOKEN_END = "$";

	public static Collection<String> encloseStrings(Collection<String> strs, String enclosement) {
		Collection<String> strings = new ArrayList<String>();
		for (String str : strs) {
			strings.add(RequestUtils.encloseString(str, enclosement));
		}
		return strings;
	}

	/**
	 * Given a location header returns the parsed OID at the end of the string
	 * Could be /hosts/{host_oid} or just /{host_oid}
	 * @param location
	 * @return the OID, or null if there is no location
	 */
	public static String parseOIDFromLocationHeader(String location) {
		if (location == null) {
			return null;
		}
		// "/hosts/abc" gives "abc". A string with no slash is returned whole, since -1 + 1 is 0.
		return location.substring(location.trim().lastIndexOf("/") + 1);
	}

	/**
	 * For a given resource URI, parse out the referenced host's OID.
	 * @return host oid
	 */
	public static String parseHostOIDFromURI(String uri) {
		return parseTypeOIDFromURI(uri, "hosts");
	}

	/**
	 * For a given resource URI, parse out the path segment that follows the
	 * segment named by the given type.
	 *
	 * @return the OID following the type, or null if the type is not found
	 */
	public static String parseTypeOIDFromURI(String uri, String type) {
		if (uri == null) {
			return null;
		}

		// Delimiters are not returned and empty segments are skipped. "/hosts/42/disks" with type
		// "hosts" gives "42". If type is the last segment, null is returned.
		StringTokenizer tokens = new StringTokenizer(uri, "/", false);
		String uriFragment;
		while (tokens.hasMoreElements()) {
			uriFragment = tokens.nextToken();
			/* Once the type is found, following option should be the OID */
			if (uriFragment.equals(type)) {
				return tokens.hasMoreTokens() ? tokens.nextToken() : null;
			}
		}
		return null;
	}

	public static String toCommaList(Collection<String> strings) {
		String commaString = "";
		ArrayList<String> list = new ArrayList<String>(strings);

		for (int i = 0; i < list.size(); i++) {
			commaString += list.get(i);
			if (i < list.size() - 1) {
				commaString += ",";
			}
		}

		return commaString;
	}

	public static String encloseString(String str, String enclosement) {
		// Only a missing side is added. "a" becomes "\"a\"" and "\"a" becomes "\"a\"". A lone "\""
		// both starts and ends with it, so it stays unchanged.
		if (!str.startsWith(enclosement)) {
			str = enclosement + str;
		}
		if (!str.endsWith(enclosement)) {
			str += enclosement;
		}
		return str;
	}

	public static String replaceSubstitution(String string, String replacementTok, String replacementVal) {
		return RequestUtils.replaceAll(string, formatReplacementToken(replacementTok), replacementVal);
	}

	public static String getFileAsStringAndReplace(String filename, Class<?> clazz, String replacementTok, String replacementVal) {
		String fileContent = RequestUtils.getFileAsString(filename, clazz);
		// If the token or the value is null, the content is returned unchanged.
		if ((replacementTok != null) && (replacementVal != null)) {
			return replaceSubstitution(fileContent, replacementTok, replacementVal);
		}

		return fileContent;
	}

	protected static String replaceAll(String context, String keyToCut, String keyToPaste) {
		// Occurrences are counted first, then the first remaining one is replaced that many times.
		// A pasted value that contains the token is hit again before later originals.
		int occurrences = RequestUtils.countOccurances(context, keyToCut);
		for (int i = 0; i < occurrences; i++) {
			context = RequestUtils.replaceNext(context, keyToCut, keyToPaste);
		}
		return context;
	}

	public static int countOccurances(String toSearch, String toFind) {
		int occur = 0;

		if (toSearch != null) {
			String cur = toSearch;
			// Matches do not overlap: "aaaa" searched for "aa" counts 2.
			int index = cur.indexOf(toFind);
			while (index >= 0 && index < cur.length()) {
				occur++;
				cur = cur.substring(index + toFind.length());
				index = cur.indexOf(toFind);
			}
		}

		return occur;
	}

	protected static String replaceNext(String context, String keyToCut, String keyToPaste) {
		String begin, last;

		// A null input of any kind returns the context unchanged.
		if ((context == null) || (keyToCut == null) || (keyToPaste == null)) {
			return context;
		}

		int start = context.indexOf(keyToCut);
		int end = start + keyToCut.length();

		if (start >= 0) {
			if (start == 0) {
				context = keyToPaste + context.substring(end);
			} else {
				begin = context.substring(0, start);
				last = context.substring(end);
				context = begin + keyToPaste + last;
			}
		}

		return context;
	}

	private static String formatReplacementToken(String tok) {
		if (!tok.startsWith(REPLACEMENT_TOKEN_START)) {
			tok = REPLACEMENT_TOKEN_START + tok;
		}

		if (!tok.endsWith(REPLACEMENT_TOKEN_END)) {
			tok += REPLACEMENT_TOKEN_END;
		}

		return tok;
	}

	public static String getFileAsString(String fileName, Class<?> clazz) {
		if (!fileName.startsWith("/")) {
			fileName = "/" + fileName;
		}

		// At most 200000 characters are kept. Zero characters are filtered
		// out, which also drops the unfilled tail of the buffer.
		int max_size = 200000;

		InputStream fis = clazz.getResourceAsStream(fileName);
		if (fis == null) {
			System.err.println("File \"" + fileName + "\" was not found");
			return null;
		}
		// Decoded with the platform default charset.
		BufferedReader buffer = new BufferedReader(new InputStreamReader(fis));
		char[] cb = new char[max_size];

		StringBuilder sb = new StringBuilder();

		try {
			int total = 0;
			int n;
			while (total < max_size && (n = buffer.read(cb, total, max_size - total)) > 0) {
				total += n;
			}
			for (int i = 0; i < max_size; i++) {
				if (cb[i] != 0) {
					sb.append(cb[i]);
				}
			}
		} catch (IOException e) {
			// A read error is printed and whatever was collected is returned, possibly "".
			System.err.println("Error reading file \"" + fileName + "\": " + e);
		} finally {
			try {
				buffer.close();
			} catch (IOException e) {
				System.err.println("Error closing file \"" + fileName + "\": " + e);
			}
		}

		return sb.toString();
	}
}
