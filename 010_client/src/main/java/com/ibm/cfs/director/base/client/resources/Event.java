/*
 * Models one event as a flat set of fields filled through setters: severity, text, mode, the
 * component and condition it concerns, the sender, the resource OID, two timestamps, a repeat
 * count and a list of EventDetail entries. Most coded values come with a matching Label field,
 * such as componentType and componentTypeLabel. Each of the two is set on its own, and nothing
 * here keeps them in step. The detail list starts out empty so that addEventDetail works at once.
 * toString prints every field in alphabetical order after the inherited id, but leaves out the
 * URI.
 */
package com.ibm.cfs.director.base.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

import java.util.ArrayList;
import java.util.List;

public class Event extends RESTResource 
{
	private String severity;
	private String text;
	private String mode;
	private String componentType;
	private String componentCategory;
	private String componentInstance;
	private String componentCategoryLabel;
	private String componentTypeLabel;
	private String componentInstanceLabel;
	private String flag;
	/**
	 * Stored as a boxed Long, so it can stay null when never set, and toString then prints
	 * "generatedDate: null". The unit of the number is not set by this class.
	 */
	private Long generatedDate;
	/**
	 * Boxed in the same way as generatedDate, so it is null until setReceivedDate is called.
	 */
	private Long receivedDate;
	private String conditionType;
	private String conditionTypeLabel;
	private String conditionValue;
	private String conditionValueLabel;
	private String senderName;
	private String resourceOID;
	/**
	 * A primitive int, so it reads 0 when never set and cannot tell an unset count from a real
	 * zero.
	 */
	private int repeatCount;
	/**
	 * Created empty so that addEventDetail can append without any setup.
	 */
	private List<EventDetail> eventDetails = new ArrayList<EventDetail>();
	
	public String getSeverity() {
		return severity;
	}
	public void setSeverity(String severity) {
		this.severity = severity;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getComponentType() {
		return componentType;
	}
	public void setComponentType(String componentType) {
		this.componentType = componentType;
	}
	public String getComponentCategory() {
		return componentCategory;
	}
	public void setComponentCategory(String componentCategory) {
		this.componentCategory = componentCategory;
	}
	public String getComponentInstance() {
		return componentInstance;
	}
	public void setComponentInstance(String componentInstance) {
		this.componentInstance = componentInstance;
	}
	public String getComponentCategoryLabel() {
		return componentCategoryLabel;
	}
	public void setComponentCategoryLabel(String componentCategoryLabel) {
		this.componentCategoryLabel = componentCategoryLabel;
	}
	public String getComponentTypeLabel() {
		return componentTypeLabel;
	}
	public void setComponentTypeLabel(String componentTypeLabel) {
		this.componentTypeLabel = componentTypeLabel;
	}
	public String getComponentInstanceLabel() {
		return componentInstanceLabel;
	}
	public void setComponentInstanceLabel(String componentInstanceLabel) {
		this.componentInstanceLabel = componentInstanceLabel;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public Long getGeneratedDate() {
		return generatedDate;
	}
	public void setGeneratedDate(Long generatedDate) {
		this.generatedDate = generatedDate;
	}
	public Long getReceivedDate() {
		return receivedDate;
	}
	public void setReceivedDate(Long receivedDate) {
		this.receivedDate = receivedDate;
	}
	public String getConditionType() {
		return conditionType;
	}
	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}
	public String getConditionTypeLabel() {
		return conditionTypeLabel;
	}
	public void setConditionTypeLabel(String conditionTypeLabel) {
		this.conditionTypeLabel = conditionTypeLabel;
	}
	public String getConditionValue() {
		return conditionValue;
	}
	public void setConditionValue(String conditionValue) {
		this.conditionValue = conditionValue;
	}
	public String getConditionValueLabel() {
		return conditionValueLabel;
	}
	public void setConditionValueLabel(String conditionValueLabel) {
		this.conditionValueLabel = conditionValueLabel;
	}
	public String getSenderName() {
		return senderName;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public String getResourceOID() {
		return resourceOID;
	}
	public void setResourceOID(String resourceOID) {
		this.resourceOID = resourceOID;
	}
	public int getRepeatCount() {
		return repeatCount;
	}
	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}
	public List<EventDetail> getEventDetails() {
		return eventDetails;
	}
	/**
	 * Replaces the list by reference. After setEventDetails(null), both addEventDetail and
	 * getEventDetails().add throw NullPointerException.
	 */
	public void setEventDetails(List<EventDetail> details) {
		this.eventDetails = details;
	}
	/**
	 * Appends to the current list. Duplicates are kept, and entries stay in the order they were
	 * added.
	 */
	public void addEventDetail(EventDetail detail) {
		this.eventDetails.add(detail);
	}

	@Override
	public String toString()
	{
		// The inherited getURI() is not included, unlike in the other resource classes.
		String rep = "\n(Event[" + getId() + "]\n";
		rep += "componentCategory: " + getComponentCategory() + "\n";
		rep += "componentCategoryLabel: " + getComponentCategoryLabel() + "\n";
		rep += "componentInstance: " + getComponentInstance() + "\n";
		rep += "componentInstanceLabel: " + getComponentInstanceLabel() + "\n";
		rep += "componentType: " + getComponentType() + "\n";
		rep += "componentTypeLabel: " + getComponentTypeLabel() + "\n";
		rep += "conditionType: " + getConditionType() + "\n";
		rep += "conditionTypeLabel: " + getConditionTypeLabel() + "\n";
		rep += "conditionValue: " + getConditionValue() + "\n";
		rep += "conditionValueLabel: " + getConditionValueLabel() + "\n";
		rep += "flag: " + getFlag() + "\n";
		rep += "generatedDate: " + getGeneratedDate() + "\n";
		rep += "mode: " + getMode() + "\n";
		rep += "receivedDate: " + getReceivedDate() + "\n";
		rep += "repeatCount: " + getRepeatCount() + "\n";
		rep += "resourceOID: " + getResourceOID() + "\n";
		rep += "senderName: " + getSenderName() + "\n";
		rep += "severity: " + getSeverity() + "\n";
		// Relies on the list's own toString. For the default ArrayList this gives [d1, d2], with
		// each EventDetail printed through its toString.
		rep += "eventDetails: "+ getEventDetails() + "\n";
		rep += "text: " + getText() + ")\n";
		

		return rep;
	}
}
