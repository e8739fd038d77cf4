package com.ibm.cfs.director.client.common.resources;

/**
 * One log entry of a job activation.
 */
public class JobActivationLog {

	private String date;
	private String level;
	private String message;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * One line of the activation's log text: date, level and message.
	 */
	public String toStringlog() {
		return date + " " + level + " " + message + "\n";
	}

	@Override
	public String toString() {
		return "(JobActivationLog date:" + date + " level:" + level + " message:" + message + ")";
	}
}
