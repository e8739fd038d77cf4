/*
 * Holds the access state of one resource: plain string fields filled through setters, with no
 * checks or conversion. The resource's identifier is kept apart from the inherited id. toString
 * puts the inherited id and URI together with these fields in a multi-line text for debugging, and
 * any field never set prints as null.
 */
package com.ibm.cfs.director.base.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

public class AccessStatus extends RESTResource 
{
	private String accessState; 
	private String actionType; 
	private String completionStatus; 
	private String lastUpdated; 
	/**
	 * Read and written only through setResourceId and getResourceId, so the names of the accessors
	 * differ from the name of the field.
	 */
	private String resourceOID; 

	public String getAccessState() {
		return accessState;
	}
	public void setAccessState(String accessState) {
		this.accessState = accessState;
	}
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	public String getCompletionStatus() {
		return completionStatus;
	}
	public void setCompletionStatus(String completionStatus) {
		this.completionStatus = completionStatus;
	}
	public String getLastUpdated() {
		return lastUpdated;
	}
	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
	/**
	 * Stores the identifier of the resource that this status describes, not the id of the status
	 * itself, which toString reads through the inherited getId().
	 */
	public void setResourceId(String id) {
		this.resourceOID = id;
	}
	public String getResourceId() {
		return resourceOID;
	}
	
	/** 
	 * @return a String representation of AccessStatus
	 */
	@Override
	public String toString()
	{
		String rep = "\n(AccessStatus[" + getId() + "]\n";
		rep += "uri:" + getURI() + "\n";
		rep += "accessState:" + getAccessState() + "\n";
		rep += "resourceId:" + getResourceId() + "\n";
		rep += "actionType:" + getActionType() + "\n";
		rep += "completionStatus:" + getCompletionStatus() + "\n";
		rep += "uri:" + getURI() + "\n";
		rep += "lastUpdated:" + getLastUpdated() + ")" + "\n";

		return rep;
	}


	
}
