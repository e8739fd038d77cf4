/*
 * Holds a group's ID, its display name and its resources. The resources are a single string, not a
 * list. toString prints these fields with the inherited id and URI.
 */
package com.ibm.cfs.director.base.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

/**
* Generic Group resource
 */
public class Group extends RESTResource {
	
	/**
	 * A single string: this class does no splitting or parsing of it into separate members.
	 */
	private String resources; 
	private String groupId; 
	private String displayName; 
	
	public String getResources() {
		return resources;
	}

	public void setResources(String resources) {
		this.resources = resources;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String toString()
	{
		String rep = "\n(Group[" + getId() + "]\n";
		rep += "uri:" + getURI() + "\n";
		rep += "displayName:" + getDisplayName() + "\n";
		rep += "groupID:" + getGroupId() + "\n";
		rep += "resources:" + getResources() + ")" + "\n";

		return rep;
	}
	
}
