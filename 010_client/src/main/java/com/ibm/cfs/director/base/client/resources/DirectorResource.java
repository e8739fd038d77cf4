/*
 * Describes one managed resource: its type, name, related system, definition URI and a set of
 * free-form properties. The related-service URIs and the properties both start out as empty
 * containers, so the add method and getProperties work without any setup. The setters replace
 * those containers with whatever object is passed in, null included. toString prints identity,
 * type, services, definition and properties, but none of the three relatedSystem fields.
 */
package com.ibm.cfs.director.base.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

import java.util.Properties;

public class DirectorResource extends RESTResource
{
	private String objectType;
	private String name;
	private String resourceDefinitionURI; /* a reference to a resource definition object */
	private SingleValueOrProperty relatedServicesURIs; /* a URI for each related service */
	private Properties properties = new Properties(); /* resource instance properties */
	private String relatedSystemOID;
	private String relatedSystemName;
	private String relatedSystemURI;
	

	/**
	 * Constructor : All properties are populated through the setters
	 *
	 */
	public DirectorResource() 
	{
		// Created here so that addRelatedServicesURI has a container to add to. Without it, the
		// first add would throw NullPointerException.
		relatedServicesURIs = new SingleValueOrProperty();
	}
	
	public String getObjectType() {
		return objectType;
	}
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getResourceDefinitionURI() {
		return resourceDefinitionURI;
	}
	public void setResourceDefinitionURI(String resourceDefinitionURI) {
		this.resourceDefinitionURI = resourceDefinitionURI;
	}
	public SingleValueOrProperty getRelatedServicesURIs() {
		return relatedServicesURIs;
	}
	public void setRelatedServicesURIs(SingleValueOrProperty relatedServicesURIs) {
		this.relatedServicesURIs = relatedServicesURIs;
	}
	/**
	 * Adds the entry to whatever container is current. After setRelatedServicesURIs(null) this
	 * throws NullPointerException.
	 */
	public void addRelatedServicesURI(String serviceName, String uri) {
		this.relatedServicesURIs.addProperty(serviceName, uri);
	}

	/**
	 * Keeps the caller's Properties object itself, so later changes the caller makes to it show up
	 * here. Passing null makes getProperties return null.
	 */
	public void setProperties(Properties props) {
		this.properties = props;
	}
	public Properties getProperties() {
		return properties;
	}
	public String getRelatedSystemOID() {
		return relatedSystemOID;
	}
	public void setRelatedSystemOID(String relatedSystemOID) {
		this.relatedSystemOID = relatedSystemOID;
	}
	
	public String getRelatedSystemURI() {
		return relatedSystemURI;
	}
	public void setRelatedSystemURI(String relatedSystemURI) {
		this.relatedSystemURI = relatedSystemURI;
	}
	
	public String getRelatedSystemName() {
		return relatedSystemName;
	}
	public void setRelatedSystemName(String relatedSystemName) {
		this.relatedSystemName = relatedSystemName;
	}

	@Override
	public String toString()
	{
		// The relatedSystemOID, relatedSystemName and relatedSystemURI fields are left out of this
		// text.
		String rep = "\n(DirectorResource[" + getId() + "]\n";
		rep += "uri:" + getURI() + "\n";
		rep += "name:" + getName() + "\n";
		rep += "objectType:" + getObjectType() + "\n";
		rep += "relatedServicesURIs:" + this.getRelatedServicesURIs() + "\n";
		rep += "resourceDefinitionURI:" + this.getResourceDefinitionURI() + "\n";
		rep += "uri:" + getURI() + "\n";
		rep += "properties:" + this.getProperties() + ")" + "\n";
	
		return rep;
	}
}
