/*
 * Carries one live monitor sample read from a director response. It holds the display name, the
 * monitored resource's OID, type, value, timestamp, duration and status, all as strings, plus
 * extra data properties. The parser fills the fields through setters and callers read them through
 * getters. The id and URI come from the RESTResource base. toString lists every text field but
 * leaves out dataProperties.
 */
package com.ibm.cfs.director.metrics.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

import java.util.Properties;

/**
 * One live metric sample of a director resource. Its id is the MonitorDataID; value, timestamp
 * and duration are kept as the text the server sent.
 */
public class Metric extends RESTResource {

	private String displayName;
	/**
	 * OID of the resource the sample was taken from, not the sample's own id.
	 */
	private String resourceOid;
	private String type;
	/**
	 * Kept as text, so callers parse numbers such as "42.5" themselves.
	 */
	private String value;
	private String timestamp;
	private String duration;
	private String status;
	/**
	 * Values may be a String or a String[] for array entries. The field is null until set.
	 */
	private Properties dataProperties;

	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getResourceOid() {
		return resourceOid;
	}
	public void setResourceOid(String resourceOid) {
		this.resourceOid = resourceOid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Properties getDataProperties() {
		return dataProperties;
	}
	public void setDataProperties(Properties dataProperties) {
		this.dataProperties = dataProperties;
	}

	@Override
	public String toString() {
		// Each field goes on its own line, and the leading and trailing newlines set one metric
		// apart from the next in a printed list.
		String rep = "\n(Metric[" + getId() + "]\n";
		rep += "uri:" + getURI() + "\n";
		rep += "displayName:" + getDisplayName() + "\n";
		rep += "resourceOid:" + getResourceOid() + "\n";
		rep += "type:" + getType() + "\n";
		rep += "value:" + getValue() + "\n";
		rep += "timestamp:" + getTimestamp() + "\n";
		rep += "duration:" + getDuration() + "\n";
		rep += "status:" + getStatus() + ")\n";
		return rep;
	}
}
