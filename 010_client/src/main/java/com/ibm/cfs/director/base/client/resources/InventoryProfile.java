/*
 * Holds an inventory profile's ID and display name. toString prints both after the inherited id
 * and URI.
 */
package com.ibm.cfs.director.base.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

public class InventoryProfile extends RESTResource
{
	/**
	 * Stored apart from the inherited id that toString prints first.
	 */
	private String profileId;
	private String displayName;
	
	public String getProfileId() {
		return profileId;
	}
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	/** 
	 * @return a String representation of Inventory Profile
	 */
	@Override
	public String toString()
	{
		String rep = "\n(InventoryProfile[" + getId() + "]\n";
		rep += "uri:" + getURI() + "\n";
		rep += "profileId:" + getProfileId() + "\n";
		rep += "displayName:" + getDisplayName() + ")" + "\n";

		return rep;
	}
	
}
