/*
 * Holds console log text as a single string. The copy constructor takes the text, and whatever the
 * superclass copies, from another instance.
 */
package com.ibm.cfs.openstack.client.resources;

public class ConsoleLog extends OpenStackRESTResource {

	private String logData = null;
	
	public ConsoleLog(ConsoleLog consoleLog) {
		super(consoleLog);
		this.logData = consoleLog.logData;
	}
	
	public ConsoleLog(){}

	/**
	 * @return the logData
	 */
	public String getLogData() {
		return logData;
	}

	/**
	 * @param logData the logData to set
	 */
	public void setLogData(String logData) {
		this.logData = logData;
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(256);
		// Renders as "console log:" followed by the text, or "null" when no text is set.
		buffer.append(new StringBuilder( "console log:" ).append( this.getLogData() ).append( "]\n" ).toString());
		return buffer.toString();
	}

}
