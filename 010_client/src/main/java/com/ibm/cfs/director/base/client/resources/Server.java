/*
 * Describes a generic server: its object type, name and a Properties set, all filled through
 * setters. toString prints them after the inherited id and URI.
 */
package com.ibm.cfs.director.base.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

import java.util.Properties;

/**
 * Generic Server resource
 */
public class Server extends RESTResource {
	
	private String objectType; 
	private String name; 
	/**
	 * Not set up here, so it stays null until setProperties is called, and toString then prints
	 * "Properties: null".
	 */
	private Properties properties; 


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


	public Properties getProperties() {
		return properties;
	}


	/**
	 * Stores the given Properties object itself, so later changes the caller makes to it show up
	 * here.
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	
	/** 
	 * @return a String representation of Server
	 */
	@Override
	public String toString()
	{
		StringBuilder buff = new StringBuilder("\n(Server[" + getId() + "]\n");

		buff.append("uri:" + getURI() + "\n");
		buff.append("Name: " + getName() + "\n");
		buff.append("Object Type: " + getObjectType() + "\n");
		// Uses the Properties toString, which prints entries as {key=value, ...} in no fixed
		// order.
		buff.append("Properties: " + getProperties() + ")" + "\n");

		return buff.toString();
	}
}
