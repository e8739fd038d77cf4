package com.ibm.cfs.director.base.client.resources;

/**
 * One entry of an event's EventDetails: an ID, its label, its type and its value, all as strings.
 */
public class EventDetail {

	private String id;
	private String label;
	private String type;
	private String value;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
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

	@Override
	public String toString() {
		return "(EventDetail[" + id + "] label:" + label + " type:" + type + " value:" + value + ")";
	}
}
