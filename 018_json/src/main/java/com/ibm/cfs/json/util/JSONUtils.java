package com.ibm.cfs.json.util;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

public class JSONUtils {
	/**
	 * Read the content of a classpath resource as a string
	 * 
	 * @param fileName
	 *            Resource path; a leading "/" is added if missing.
	 * @return The content, or null if reading failed.
	 * @throws FileNotFoundException
	 *             If the resource does not exist.
	 */
	public static String getFileAsString(String fileName) throws FileNotFoundException {
		// Without a leading "/", getResourceAsStream resolves the name relative to this class's
		// package rather than the classpath root.
		if (!fileName.startsWith("/")) { //$NON-NLS-1$
			fileName = "/" + fileName; //$NON-NLS-1$
		}
		StringBuilder content = new StringBuilder();
		InputStream fis = JSONUtils.class.getResourceAsStream(fileName);
		if (fis == null)
			throw new FileNotFoundException("File \"" + fileName + "\" was not found"); //$NON-NLS-1$ //$NON-NLS-2$
		// Decodes with the platform default charset.
		BufferedReader buffer = new BufferedReader(new InputStreamReader(fis));
		String line = null;
		try {
			while ((line = buffer.readLine()) != null) {
				// Every line, including the last, ends with the platform line separator.
				content.append(line + System.getProperty("line.separator")); //$NON-NLS-1$
			}
		} catch (IOException e) {
			System.err.println("Error reading file \"" + fileName + "\": " + e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		} finally {
			try {
				buffer.close();
			} catch (IOException e) {
				// ignore
			}
		}
		return content.toString();
	}

	/**
	 * Recursively assert that the two JSON documents are equal. Since JSON objects are unordered sets, assert takes
	 * that into account.
	 * 
	 * @param expected
	 *            The test's expected value
	 * @param actual
	 *            The actual result to test.
	 * @return True if the two are equal.
	 * @throws JSONException
	 */
	public static boolean assertJsonEquals(String expected, String actual) throws JSONException {

		JSONObject expectedJson = new JSONObject(expected);
		JSONObject actualJson = new JSONObject(actual);
		// With equal key counts, any extra key in actual means some expected key is missing there.
		// That key's lookup then yields null and fails the comparison below.
		if (expectedJson.length() != actualJson.length()) {
			System.err.println("Number of keys don't match: " + expectedJson.length() + " vs. " + actualJson.length()); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		Iterator<?> expectedKeys = expectedJson.keys();
		boolean equalSoFar = true;
		while (expectedKeys.hasNext()) {
			String expectedKey = (String) expectedKeys.next();
			Object expectedValue = expectedJson.opt(expectedKey);
			Object actualValue = actualJson.opt(expectedKey);

			if (expectedValue instanceof JSONObject) {
				if (!(actualValue instanceof JSONObject)) {
					System.err.println("Actual value is not a JSON object as expected. Expected:\n" + expectedValue //$NON-NLS-1$
							+ "\nwas:\n" + actualValue); //$NON-NLS-1$
					equalSoFar = false;
				} else {
					// Uses non-short-circuit & so every mismatch is printed instead of stopping at
					// the first.
					equalSoFar = equalSoFar & assertJsonEquals(expectedValue.toString(), actualValue.toString());
				}
			} else if (expectedValue instanceof JSONArray) {
				if (!(actualValue instanceof JSONArray)) {
					System.err.println("Actual value is not a JSON array as expected. Expected:\n" + expectedValue //$NON-NLS-1$
							+ "\nwas:\n" + actualValue); //$NON-NLS-1$
					equalSoFar = false;
				} else {
					JSONArray expectedArray = (JSONArray) expectedValue;
					JSONArray actualArray = (JSONArray) actualValue;
					if (expectedArray.length() != actualArray.length()) {
						System.err.println("Actual array is not the same length as expected. Expected:\n" + expectedArray.length() //$NON-NLS-1$
								+ "\nwas:\n" + actualArray.length()); //$NON-NLS-1$
						equalSoFar = false;
					} else {
						// Arrays are compared by position, so element order matters.
						for (int i = 0; i < expectedArray.length(); i++) {
							Object expectedElement = expectedArray.get(i);
							Object actualElement = actualArray.get(i);

							if (expectedElement == null) {
								if (actualElement != null) {
									System.err.println("Actual array element is null. Expected:" + expectedElement); //$NON-NLS-1$
									equalSoFar = false;
								}
							} else if (expectedElement instanceof JSONObject) {
								if (actualElement instanceof JSONObject) {
									equalSoFar = equalSoFar & assertJsonEquals(expectedElement.toString(), actualElement.toString());
								} else {
									System.err.println("Actual array element is not a JSON object as expected. Expected:\n" + expectedElement //$NON-NLS-1$
											+ "\nwas:\n" + actualElement); //$NON-NLS-1$
									equalSoFar = false;
								}
							} else if (expectedElement instanceof JSONArray && actualElement instanceof JSONArray) {
								equalSoFar = equalSoFar & assertJsonArrayEquals(expectedElement.toString(), actualElement.toString());
							} else {
								boolean currentEquals = expectedElement.equals(actualElement);
								if (!currentEquals) {
									System.err.println("Actual JSON array element is not the same as expected. Expected:\n" //$NON-NLS-1$
											+ expectedElement + "\nwas:\n" + actualElement); //$NON-NLS-1$
								}
								equalSoFar = equalSoFar & currentEquals;
							}
						}
					}
				}
			} else {
				boolean currentEquals = expectedValue.equals(actualValue);
				if (!currentEquals) {
					System.err.println("Actual JSON value is not the same as expected. Expected:\n" + expectedValue //$NON-NLS-1$
							+ "\nwas:\n" + actualValue); //$NON-NLS-1$
				}
				equalSoFar = equalSoFar & currentEquals;
			}
		}
		return equalSoFar;
	}

	/**
	 * Recursively assert that two JSON arrays are identical.
	 * 
	 * @param expectedStr
	 *            JSON array string from the test
	 * @param actualStr
	 *            JSON array string actual result.
	 * @return True if the two arrays are identical.
	 * @throws JSONException
	 */
	public static boolean assertJsonArrayEquals(String expectedStr, String actualStr) throws JSONException {

		JSONArray expected = new JSONArray(expectedStr);
		JSONArray actual = new JSONArray(actualStr);
		if (expected.length() != actual.length()) {
			System.err.println("Actual array lenght does not match expected. Expected " + expected.length() //$NON-NLS-1$
					+ " actual " + actual.length()); //$NON-NLS-1$
			return false;
		}
		boolean equalSoFar = true;
		for (int i = 0; i < expected.length(); i++) {
			Object expectedElem = expected.get(i);
			Object actualElem = actual.get(i);
			if (expectedElem instanceof JSONObject) {
				if (!(actualElem instanceof JSONObject)) {
					System.err.println("Actual JSON array element is not the same as expected. Expected:\n" //$NON-NLS-1$
							+ expectedElem + "\nwas:\n" + actualElem); //$NON-NLS-1$
					return false;
				}
				equalSoFar = equalSoFar & assertJsonEquals(expectedElem.toString(), actualElem.toString());
			} else if (expectedElem instanceof JSONArray) {
				// An expected nested array must be matched by an array at the same position.
				if ((actualElem == null) || !(actualElem instanceof JSONArray)) {
					System.err.println("Actual JSON array element is not the same as expected. Expected:\n" //$NON-NLS-1$
							+ expectedElem + "\nwas:\n" + actualElem); //$NON-NLS-1$
					return false;
				}
				equalSoFar = equalSoFar & assertJsonArrayEquals(expectedElem.toString(), actualElem.toString());
			} else if (!expectedElem.equals(actualElem)) {
				System.out.println("Expected did not match actual. Expected " + expectedElem + " actual " + actualElem); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
		}
		return equalSoFar;
	}
}
