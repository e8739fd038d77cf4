/*
 * Bean for a target resource with a name, type and string URIs for its system and customization.
 * All fields stay null until set, and toString prints the inherited id and URI followed by each
 * field on its own line.
 */
package com.ibm.cfs.director.vmc.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

public class Target extends RESTResource {
	private String name;
	private String type;
	private String systemUri;
	private String customizationUri;

	public String getCustomizationUri() {
		return customizationUri;
	}

	public void setCustomizationUri(String customizationUri) {
		this.customizationUri = customizationUri;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSystemUri() {
		return systemUri;
	}

	public void setSystemUri(String systemUri) {
		this.systemUri = systemUri;
	}

	public String toString() {
		String rep = "\n(Target[" + getId() + "]\n";
		rep += "uri:" + getURI() + "\n";
		rep += "customizationUri:" + getCustomizationUri() + "\n";
		rep += "name:" + getName() + "\n";
		rep += "systemUri:" + getSystemUri() + "\n";
		rep += "type:" + getType() + ")\n";

		return rep;
	}
}
