/*
 * Checks the one-line layout CFSLogFormatter gives a log record, and that a thrown exception's
 * stack trace follows the message.
 */
package com.ibm.cfs.app.osgi.internal;

import static org.junit.Assert.assertTrue;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

public class CFSLogFormatterTest {

	@Test
	public void oneLineWithLevelLoggerSourceAndFilledInMessage() {
		LogRecord record = new LogRecord(Level.WARNING, "Cloud {0} is {1}");
		record.setParameters(new Object[] { "c1", "OFFLINE" });
		record.setLoggerName("com.ibm.cfs.app");
		record.setSourceClassName("com.ibm.cfs.app.impl.internal.CFSImpl");
		record.setSourceMethodName("startup");

		String line = new CFSLogFormatter().format(record);

		// The timestamp and thread id vary, so the regex matches them by shape. The class name
		// must be cut to CFSImpl, {0} and {1} filled with c1 and OFFLINE, and \R accepts any line
		// separator.
		assertTrue(line, line.matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3}\\] \\[\\d+\\] WARNING com\\.ibm\\.cfs\\.app CFSImpl\\.startup: Cloud c1 is OFFLINE\\R"));
	}

	@Test
	public void aThrownExceptionFollowsWithItsStackTrace() {
		LogRecord record = new LogRecord(Level.SEVERE, "failed");
		record.setLoggerName("com.ibm.cfs");
		record.setThrown(new IllegalStateException("boom"));

		String text = new CFSLogFormatter().format(record);

		// No source class is set on this record, so the expected text has the colon right after
		// the logger name.
		assertTrue(text, text.contains("SEVERE com.ibm.cfs: failed"));
		assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));
		// The exception is created in this test, so its trace has a frame in this class.
		assertTrue(text, text.contains("\tat com.ibm.cfs.app.osgi.internal.CFSLogFormatterTest."));
	}
}
