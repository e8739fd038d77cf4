/*
 * Carries one virtual server's state, name, address and related URIs next to the inherited id and
 * URI. getHostId is the one derived value: it pulls a host id out of the server's own URI through
 * RequestUtils. toString renders all fields as a multi-line block.
 */
package com.ibm.cfs.director.vmc.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;
import com.ibm.cfs.director.client.common.util.RequestUtils;

import java.util.Properties;

public class VirtualServer extends RESTResource {

	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public String getPowerManagementUri() {
		return powerManagementUri;
	}
	public void setPowerManagementUri(String powerManagementUri) {
		this.powerManagementUri = powerManagementUri;
	}
	public Properties getProperties() {
		return properties;
	}
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	public String getMetricsUri() {
		return metricsUri;
	}
	public void setMetricsUri(String metricsUri) {
		this.metricsUri = metricsUri;
	}

	/**
	 * Starts as an empty Properties object, so getProperties returns non-null until setProperties
	 * replaces it, possibly with null.
	 */
	private Properties properties = new Properties();
	private String state;
	private String stateId;
	private String customizationUri;
	private String name;
	private String metricsUri;
	private String powerManagementUri;
	private String ipAddress;
	private String jobUri;

	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCustomizationUri() {
		return customizationUri;
	}
	public void setCustomizationUri(String customizationUri) {
		this.customizationUri = customizationUri;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getHostId() {
		// This guard is needed because concatenating a null URI with "" below would produce the
		// text "null" and pass it to the parser instead of returning null.
		if ( getURI() == null ) return null;
		// Appending "" turns whatever object getURI returns into its String form, which is what
		// parseHostOIDFromURI takes.
		return RequestUtils.parseHostOIDFromURI(getURI() + "");
	}
	public String getJobUri() { return jobUri; }
	public void setJobUri(String jobUri) { this.jobUri = jobUri; }
	public String getStateId() {
		return stateId;
	}
	public void setStateId(String stateId) {
		this.stateId = stateId;
	}
	
	
	public String toString() {
		String rep = "\n(VirtualServer[" + getId() + "]\n";
		rep += "uri:" + getURI() + "\n";
		// stateId and state share one line, with stateId first in parentheses, as in "state: (X)
		// Y".
		rep += "state: (" + getStateId() + ") " + getState()+ "\n";
		rep += "customizationUri:" + getCustomizationUri() + "\n";
		rep += "name:" + getName() + "\n";
		rep += "merticsUri:" + getMetricsUri() + "\n";
		rep += "powerManagementUri:" + getPowerManagementUri() + "\n";
		rep += "ipAddress:" + getIpAddress() + "\n";
		rep += "jobUri:" + getJobUri() + "\n";
		rep += "properties:" + getProperties() + ")\n";
		return rep;
	}

}
