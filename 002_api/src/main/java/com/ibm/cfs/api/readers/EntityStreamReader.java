package com.ibm.cfs.api.readers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a request entity stream into a string.
 */
public class EntityStreamReader {

	/**
	 * Reads the whole stream, decoding it with the named charset.
	 */
	public static String read(InputStream entityStream, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = entityStream.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString(charset);
	}
}
