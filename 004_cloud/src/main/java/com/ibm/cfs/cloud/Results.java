/*
 * Records an operation's outcome as a success flag plus an ordered list of messages, tracing each
 * message as it is added and rendering both as one status report.
 */
package com.ibm.cfs.cloud;

import com.ibm.cfs.cloud.internal.Log;

import java.util.ArrayList;
import java.util.List;

public class Results {
	
	/**
	 * Defaults to false, so toString reports FAILURE until setSuccess(true) is called.
	 */
	private boolean success;
	private List<String> logs = new ArrayList<String>();
	
	public boolean success() {
		return this.success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public List<String> getLogs() {
		// Returns the live list, so caller changes appear in toString.
		return logs;
	}

	/**
	 * add a log message and trace it
	 * @param msg
	 */
	public void log(String msg) {
		Log.getInstance().finer(msg);
		logs.add(msg);
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		// No newline follows the status, so the first message shares its line, e.g. "Status:
		// SUCCESS-> done\n".
		buffer.append(new StringBuilder("Status: ").append(success ? "SUCCESS" : "FAILURE").toString());
		for (String msg : logs) {
			buffer.append(new StringBuilder("-> ").append(msg).append("\n").toString());
		}
		return buffer.toString();
	}

}
