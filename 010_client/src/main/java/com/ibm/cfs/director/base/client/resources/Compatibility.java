/*
 * Reports whether one component is compatible, as a component ID, a flag and two version strings.
 * RestCompatibilities keeps a list of these and searches it by component ID. The class has its own
 * uri field, but toString prints the inherited getURI() value instead, so a value set through
 * setUri does not appear in that text.
 */
package com.ibm.cfs.director.base.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

public class Compatibility extends RESTResource {
	
	private String uri; /* URI for the resource */
	private String componentID;
	/**
	 * Defaults to false until setCompatible is called, so an entry that was never filled in reads
	 * as not compatible.
	 */
	private boolean compatible;
	private String installedVersion;
	private String compatibleISDAPIVersion;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	/**
	 * RestCompatibilities.find calls equals on this value, so a null component ID in a listed
	 * entry makes that search throw NullPointerException.
	 */
	public String getComponentID() {
		return componentID;
	}

	public void setComponentID(String componentID) {
		this.componentID = componentID;
	}

	public boolean isCompatible() {
		return compatible;
	}

	public void setCompatible(boolean compatible) {
		this.compatible = compatible;
	}

	public String getInstalledVersion() {
		return installedVersion;
	}

	public void setInstalledVersion(String installedVersion) {
		this.installedVersion = installedVersion;
	}

	public String getCompatibleISDAPIVersion() {
		return compatibleISDAPIVersion;
	}

	public void setCompatibleISDAPIVersion(String compatibleISDAPIVersion) {
		this.compatibleISDAPIVersion = compatibleISDAPIVersion;
	}

	/** 
	 * @return a String representation of Compatibility
	 */
	@Override
	public String toString()
	{
		StringBuilder buff = new StringBuilder("\n(Component Compatiblity):\n");

		buff.append("uri:" + getURI() + "\n");
		buff.append("ComponentID: " + getComponentID() + "\n");
		buff.append("Compatible: " + isCompatible() + "\n");
		buff.append("InstalledVersion: " + getInstalledVersion() + "\n");
		buff.append("CompatibleISDAPIVersion: " + getCompatibleISDAPIVersion() + ")\n");

		return buff.toString();
	}

}
