package com.ibm.cfs.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Builds CSV text line by line. Cells holding the separator, a quote or a line break are quoted,
 * with quotes doubled; a null cell is empty.
 */
public class CSVUtils {
	private static final String LINE_SEPARATOR = "\r\n"; //$NON-NLS-1$

	private final char separator;
	private final StringBuilder buffer = new StringBuilder();

	private CSVUtils(char separator) {
		this.separator = separator;
	}

	/**
	 * A new, empty builder using commas.
	 */
	public static CSVUtils getDefaultInstance() {
		return new CSVUtils(',');
	}

	/**
	 * A relative file name: the prefix, the current time and ".csv", e.g.
	 * requests_20240131_235959_123.csv.
	 */
	public static String generatedFileName(String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".csv"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Adds one line holding the cells.
	 */
	public void println(List<String> cells) {
		for (int i = 0; i < cells.size(); i++) {
			if (i > 0)
				buffer.append(separator);
			buffer.append(quote(cells.get(i)));
		}
		buffer.append(LINE_SEPARATOR);
	}

	/**
	 * All lines added so far.
	 */
	public String getCSVString() {
		return buffer.toString();
	}

	private String quote(String cell) {
		if (cell == null)
			return ""; //$NON-NLS-1$
		if (cell.indexOf(separator) < 0 && cell.indexOf('"') < 0 && cell.indexOf('\n') < 0 && cell.indexOf('\r') < 0)
			return cell;
		return '"' + cell.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
