/*
 * Holds one workload's description, state, policy flags and the URIs of its related virtual
 * servers, hosts, system pools, appliance and metrics, next to the inherited id and URI. Every
 * member is a plain getter or setter with no checks, except toString, which lists the fields as a
 * bracketed multi-line text block. Nothing here ties the fields to each other, so a caller must
 * set each URI and flag on its own.
 */
package com.ibm.cfs.director.vmc.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

public class Workload extends RESTResource {

    private String virtualServersUri;
    private String info;
    private String specificationVersion;
    private String createdBy;
    /**
     * The boolean and int fields default to false and 0, so an unset flag or policy reads the same
     * as one set to those values. toString prints them as "false" or "0", never "null".
     */
    private boolean resilient;
    private boolean approvalRequired;
    /**
     * Kept as a raw int, with no range checked when it is set.
     */
    private int automationPolicy;
    private String state;
    /**
     * stateId is stored next to state, but toString prints only state.
     */
    private String stateId;
    private String metricsUri;
    private String name;
    private String vendor;
    private String description;
    private String changedDate;
    private String hostsUri;
    private String systemPoolsUri;
    private String virtualApplianceUri;
    private boolean suspendCapable;
    /**
     * priority is held as a String and, like stateId, does not appear in toString output.
     */
    private String priority;
    
    public String getHostsUri() {
		return hostsUri;
	}
	public void setHostsUri(String hostsUri) {
		this.hostsUri = hostsUri;
	}
	public String getSystemPoolsUri() {
		return systemPoolsUri;
	}
	public void setSystemPoolsUri(String systemPoolsUri) {
		this.systemPoolsUri = systemPoolsUri;
	} 
	public String getVirtualApplianceUri() {
		return virtualApplianceUri;
	}
	public void setVirtualApplianceUri(String virtualApplianceUri) {
		this.virtualApplianceUri = virtualApplianceUri;
	}
	public String getVirtualServersUri() {
		return virtualServersUri;
	}
	public void setVirtualServersUri(String virtualServersUri) {
		this.virtualServersUri = virtualServersUri;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getSpecificationVersion() {
		return specificationVersion;
	}
	public void setSpecificationVersion(String specificationVersion) {
		this.specificationVersion = specificationVersion;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public boolean isResilient() {
		return resilient;
	}
	public void setResilient(boolean resilient) {
		this.resilient = resilient;
	}
	public boolean isApprovalRequired() {
		return approvalRequired;
	}
	public void setApprovalRequired(boolean approvalRequired) {
		this.approvalRequired = approvalRequired;
	}
	public int getAutomationPolicy() {
		return automationPolicy;
	}
	public void setAutomationPolicy(int automationPolicy) {
		this.automationPolicy = automationPolicy;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getStateId() { return stateId; }
	public void setStateId(String stateId) { this.stateId = stateId; }
	public String getMetricsUri() {
		return metricsUri;
	}
	public void setMetricsUri(String metricsUri) {
		this.metricsUri = metricsUri;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVendor() {
		return vendor;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	public String getChangedDate() {
		return changedDate;
	}
	public void setChangedDate(String changedDate) {
		this.changedDate = changedDate;
	}
	public boolean isSuspendCapable() { return suspendCapable; }
	public void setSuspendCapable(boolean suspendCapable) { this.suspendCapable = suspendCapable; }
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	
	/**
	 * Joins the inherited id and URI and then the fields, in a fixed order that is not the
	 * declaration order. Any String field left unset shows as "null". For id "3" and a description
	 * that was never set, the text starts "\n(Workload[3]\n" and includes the line
	 * "description:null".
	 */
	public String toString()
	{
		String rep = "\n(Workload[" + getId() + "]\n";
		rep += "uri:" + getURI() + "\n";
		rep += "automationPolicy:" + getAutomationPolicy() + "\n";
		rep += "changedDate:" + getChangedDate() + "\n";
		rep += "createdBy:" + getCreatedBy() + "\n";
		rep += "description:" + getDescription() + "\n";
		rep += "info:" + getInfo() + "\n";
		rep += "metricsUri:" + getMetricsUri() + "\n";
		rep += "name:" + getName() + "\n";
		rep += "specificationVersion:" + getSpecificationVersion() + "\n";
		rep += "state:" + getState() + "\n";
		rep += "vendor:" + getVendor() + "\n";
		rep += "resilient:" + isResilient() + "\n";
		rep += "hostsUri:" + getHostsUri() + "\n";
		rep += "systemPoolsUri:" + getSystemPoolsUri() + "\n";
		rep += "approvalRequired:" + isApprovalRequired() + "\n";
		rep += "virtualServerUri:" + getVirtualServersUri() + "\n";
		rep += "suspendCapable:" + isSuspendCapable() + "\n";
		// Only this final line closes the parenthesis, so fields added to the output must go above
		// it.
		rep += "virtualApplianceUri:" + getVirtualApplianceUri() + ")\n";
		return rep;
	}
}
