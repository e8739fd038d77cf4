package com.ibm.cfs.app.osgi.internal;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * The formatter Autostarter puts on every log handler: one line per record with the time, the
 * thread, the level, the logger and the source method, then the message, followed by the stack
 * trace of a thrown exception, if any.
 * <p>
 * For example: <code>[2024-05-01 10:15:30,123] [12] INFO com.ibm.cfs.app CFSImpl.startup: Started</code>
 */
public class CFSLogFormatter extends Formatter {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	@Override
	public String format(LogRecord record) {
		StringBuilder buffer = new StringBuilder();
		// SimpleDateFormat is not thread-safe, so each call makes its own.
		buffer.append('[').append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date(record.getMillis()))).append("] ");
		buffer.append('[').append(record.getThreadID()).append("] ");
		buffer.append(record.getLevel().getName()).append(' ');
		buffer.append(record.getLoggerName());
		if (record.getSourceClassName() != null) {
			String className = record.getSourceClassName();
			// Only the simple class name is printed; the logger already names the bundle.
			buffer.append(' ').append(className.substring(className.lastIndexOf('.') + 1));
			if (record.getSourceMethodName() != null) {
				buffer.append('.').append(record.getSourceMethodName());
			}
		}
		// formatMessage localizes the message and fills in its {0}-style parameters.
		buffer.append(": ").append(formatMessage(record)).append(LINE_SEPARATOR);
		if (record.getThrown() != null) {
			StringWriter stackTrace = new StringWriter();
			PrintWriter writer = new PrintWriter(stackTrace);
			record.getThrown().printStackTrace(writer);
			writer.flush();
			buffer.append(stackTrace);
		}
		return buffer.toString();
	}
}
