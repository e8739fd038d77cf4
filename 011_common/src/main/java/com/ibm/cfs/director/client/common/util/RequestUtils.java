/*
 * Holds string helpers for building requests: pulling object ids out of URIs and Location headers,
 * joining and enclosing strings, and loading a classpath text file with a $token$ placeholder
 * swapped for a value. Substitution runs getFileAsString, then formatReplacementToken to wrap the
 * token in $ signs, then replaceAll. replaceAll counts matches with countOccurances and calls
 * replaceNext that many times.
 */
package com.ibm.cfs.director.client.common.util;

import com.ibm.cfs.director.client.common.internal.Log;
import com.ibm.cfs.director.client.common.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

public class RequestUtils {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	/**
	 * The start and end markers are the same character, so a token NAME is matched in text as
	 * $NAME$.
	 */
	public static final String REPLACEMENT_TOKEN_START = "$";
	public static final String REPLACEMENT_TOKEN_END = "$";

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public static Collection<String> encloseStrings(Collection<String> strs,
			String enclosement) {
		Collection<String> strings = new ArrayList<String>();

		for (String str : strs) {
			strings.add(encloseString(str, enclosement));
		}

		return strings;
	}

	/**
	 * Returns the text after the last slash, so "/resources/jobs/17" gives "17". A value with no
	 * slash comes back whole, and null gives null.
	 */
	public static String parseOIDFromLocationHeader(String location) {
		if (location == null) {
			return null;
		}

		return location.substring((location.trim()).lastIndexOf("/") + 1);
	}

	public static String parseHostOIDFromURI(String uri)
	{
		return parseTypeOIDFromURI(uri, "hosts");
	}
	/**
	 * Returns the segment after the first one equal to type, so "/hosts/42/disks" with "hosts"
	 * gives "42". StringTokenizer skips empty segments. If type is the last segment, null is
	 * returned.
	 */
	public static String parseTypeOIDFromURI(String uri, String type) {
		if (uri == null) {
			return null;
		}

		StringTokenizer tokens = new StringTokenizer(uri, "/", false);
		String uriFragment;
		while (tokens.hasMoreElements()) {
			uriFragment = tokens.nextToken();
			if (uriFragment.equals(type)) {
				return tokens.hasMoreTokens() ? tokens.nextToken() : null;
			}
		}

		return null;
	}

	/**
	 * Copies into an ArrayList for indexed access and puts commas only between items. So
	 * ["a","b","c"] gives "a,b,c", and an empty collection gives "".
	 */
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

	/**
	 * Adds the enclosement only on sides that lack it: "x" with "'" gives "'x'", "'x" also gives
	 * "'x'", and "'x'" is unchanged.
	 */
	public static String encloseString(String str, String enclosement) {
		if (!str.startsWith(enclosement)) {
			str = enclosement + str;
		}
		if (!str.endsWith(enclosement)) {
			str = str + enclosement;
		}
		return str;
	}

	public static String replaceSubstitution(String string,
			String replacementTok, String replacementVal) {
		return replaceAll(string, formatReplacementToken(replacementTok),
				replacementVal);
	}

	public static String getFileAsStringAndReplace(String filename, Class<?> clazz,
			String replacementTok, String replacementVal) {
		String fileContent = getFileAsString(filename, clazz);

		// If either the token or the value is null, the file content is returned with no
		// substitution.
		if (replacementTok != null && replacementVal != null) {
			return replaceSubstitution(fileContent, replacementTok,
					replacementVal);
		}

		return fileContent;
	}

	protected static String replaceAll(String context, String keyToCut,
			String keyToPaste) {
		// count once up front, since each replacement lowers the remaining count
		int count = countOccurances(context, keyToCut);
		// The loop runs once for each match in the original text, and each replaceNext replaces
		// the first remaining match.
		for (int i = 0; i < count; i++) {
			context = replaceNext(context, keyToCut, keyToPaste);
		}
		return context;
	}

	/**
	 * Counts non-overlapping matches by cutting the string just past each hit, so "aaaa" with "aa"
	 * gives 2; a null toSearch gives 0.
	 */
	public static int countOccurances(String toSearch, String toFind) {
		int occur = 0;

		if (toSearch != null) {
			String cur = toSearch;
			int index = cur.indexOf(toFind);
			while (index >= 0 && index < cur.length()) {
				occur++;

				cur = cur.substring(index + toFind.length());
				index = cur.indexOf(toFind);
			}
		}

		return occur;
	}

	protected static String replaceNext(String context, String keyToCut,
			String keyToPaste) {
		// Any null argument leaves context unchanged, and so does a key that is not found (start
		// is -1).
		if (context != null && keyToCut != null && keyToPaste != null) {

			int start = context.indexOf(keyToCut);
			int end = start + keyToCut.length();

			if (start >= 0) {
				if (start == 0) {
					context = keyToPaste + context.substring(end);
				} else {
					String begin = context.substring(0, start);
					String last = context.substring(end);
					context = begin + keyToPaste + last;
				}
			}
		}

		return context;
	}

	/**
	 * "HOST" becomes "$HOST$", while a token already wrapped is left as is.
	 */
	private static String formatReplacementToken(String tok) {
		if (!tok.startsWith(REPLACEMENT_TOKEN_START)) {
			tok = REPLACEMENT_TOKEN_START + tok;
		}

		if (!tok.endsWith(REPLACEMENT_TOKEN_END)) {
			tok = tok + REPLACEMENT_TOKEN_END;
		}

		return tok;
	}

	public static String getFileAsString(String fileName, Class<?> clazz) {
		// A leading slash makes Class.getResourceAsStream search from the classpath root rather
		// than relative to the class's package.
		if (!fileName.startsWith("/")) {
			fileName = "/" + fileName;
		}
		
		StringBuilder string = new StringBuilder();

		InputStream fis = clazz.getResourceAsStream(fileName);
		// A missing resource logs a warning and returns an empty string instead of throwing.
		if(fis == null)
		{
			Log.getInstance().warning(
				MESSAGES.getDetailedMessage("requestutils.file.not.found", new Object[]{fileName}));
			return string.toString();
		}
		BufferedReader buffer = new BufferedReader(new InputStreamReader(fis));
		String line = null;

		// Each line, including the last, ends with LINE_SEPARATOR. On a read error, a warning is
		// logged and the text read so far is returned.
		try {
			while ((line = buffer.readLine()) != null) {
				string.append(line + LINE_SEPARATOR);
			}
		} catch (IOException e) {
			Log.getInstance().warning(
					MESSAGES.getDetailedMessage("requestutils.error.reading.file", new Object[]{e, fileName}));
		} finally {
			try {
				buffer.close();
			} catch (IOException e) {
				// nothing more to do if closing fails
			}
		}

		return string.toString();
	}
}
