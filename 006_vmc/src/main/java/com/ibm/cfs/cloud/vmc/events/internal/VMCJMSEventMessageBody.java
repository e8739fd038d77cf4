/*
 * Holds one parsed event's condition value and its details keyed by ID. Adding an existing ID
 * replaces its value, and getEventDetail returns null for an unknown ID.
 */
package com.ibm.cfs.cloud.vmc.events.internal;

import java.util.HashMap;
import java.util.Map;

public class VMCJMSEventMessageBody {
	private String conditionValue;
	private Map<String, String> eventDetails = new HashMap<String, String>();
	
	public String getConditionValue() { 
		return conditionValue;
	}
	public void setConditionValue(String conditionValue) {
		this.conditionValue = conditionValue;
	}
	public void addEventDetail(String key, String value) {
		eventDetails.put(key, value);
	}
	
	public String getEventDetail(String key) {
		return eventDetails.get(key);
	}
}
