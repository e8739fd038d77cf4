/*
 * Holds one appliance's descriptive fields as strings next to the id and URI it inherits from
 * RESTResource. Its getters and setters do no checks, so any field may be null or empty. toString
 * is the only method with logic: it joins the inherited id and URI and every field into a
 * multi-line text block.
 */
package com.ibm.cfs.director.vmc.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

public class VirtualAppliance extends RESTResource {

	private String name;
	private String description;
	private String changedDate;
	private String specificationVersion;
	private String trunkName;
	private String trunkID;
	private String applianceID;
	private String revision;
	private String revisionComments; 
	private String repository;
	private String targetsUri;
	private String ovfUri;
	/**
	 * specificationID is declared after the other fields, and toString prints it last, just before
	 * the closing parenthesis.
	 */
	private String specificationID;
	public String getSpecificationID() {
		return specificationID;
	}
	public void setSpecificationID(String specificationID) {
		this.specificationID = specificationID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getChangedDate() {
		return changedDate;
	}
	public void setChangedDate(String changedDate) {
		this.changedDate = changedDate;
	}
	public String getSpecificationVersion() {
		return specificationVersion;
	}
	public void setSpecificationVersion(String specificationVersion) {
		this.specificationVersion = specificationVersion;
	}
	public String getTrunkName() {
		return trunkName;
	}
	public void setTrunkName(String trunkName) {
		this.trunkName = trunkName;
	}
	public String getTrunkID() {
		return trunkID;
	}
	public void setTrunkID(String trunkID) {
		this.trunkID = trunkID;
	}
	public String getApplianceID() {
		return applianceID;
	}
	public void setApplianceID(String applianceID) {
		this.applianceID = applianceID;
	}
	public String getRevision() {
		return revision;
	}
	public void setRevision(String revision) {
		this.revision = revision;
	}
	public String getRevisionComments() {
		return revisionComments;
	}
	public void setRevisionComments(String revisionComments) {
		this.revisionComments = revisionComments;
	}
	public String getRepository() {
		return repository;
	}
	public void setRepository(String repository) {
		this.repository = repository;
	}
	public String getTargetsUri() {
		return targetsUri;
	}
	public void setTargetsUri(String targetsUri) {
		this.targetsUri = targetsUri;
	}
	public String getOvfUri() {
		return ovfUri;
	}
	public void setOvfUri(String ovfUri) {
		this.ovfUri = ovfUri;
	}
 
	
	/**
	 * Builds the text by repeated concatenation, in an order that differs from the field order. A
	 * field that was never set prints as the word "null", because Java string concatenation
	 * renders null that way. For id "7" the output starts "\n(VirtualAppliance[7]\n".
	 */
	public String toString()
	{
		String rep = "\n(VirtualAppliance[" + getId() + "]\n";
		rep += "uri:" + getURI() + "\n";
		rep += "applianceID:" + getApplianceID() + "\n";
		rep += "changedDate:" + getChangedDate() + "\n";
		rep += "description:" + getDescription() + "\n";
		rep += "name:" + getName() + "\n";
		rep += "ovfUri:" + getOvfUri() + "\n";
		rep += "repository:" + getRepository() + "\n";
		rep += "revision:" + getRevision() + "\n";
		rep += "revisionComments:" + getRevisionComments() + "\n";
		rep += "specificationVersion:" + getSpecificationVersion() + "\n";
		rep += "targetsUri:" + getTargetsUri() + "\n";
		rep += "trunkID:" + getTrunkID() + "\n";
		rep += "trunkName:" + getTrunkName() + "\n";
		// Only this last entry closes the parenthesis, so a field added to the output below it
		// would fall outside the bracketed block.
		rep += "specificationID:" + getSpecificationID() + ")\n";
		return rep;
	}
}
