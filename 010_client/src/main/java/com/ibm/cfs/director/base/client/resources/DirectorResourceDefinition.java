/*
 * Holds a resource definition: an object type, a list of category names that starts empty, and an
 * mcType string. toString lists the categories inside brackets.
 */
package com.ibm.cfs.director.base.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

import java.util.ArrayList;
import java.util.List;

/**
 *  Resource definition from the Director REST API
 */
public class DirectorResourceDefinition extends RESTResource 
{
	private String objectType; 
	private List<String> categories = new ArrayList<String>(); 
	private String mcType; 
	
	public String getObjectType() {
		return objectType;
	}
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public List<String> getCategories() {
		return categories;
	}
	/**
	 * The list is kept by reference. A null list makes the loop in toString throw
	 * NullPointerException.
	 */
	public void setCategories(List<String> categories) {
		this.categories = categories;
	}
	public String getMcType() {
		return mcType;
	}
	public void setMcType(String mcType) {
		this.mcType = mcType;
	}
	
	@Override
	public String toString()
	{
		String rep = "\n(DirectorResourceDefinition[" + getId() + "]\n";
		rep += "uri:" + getURI() + "\n";
		rep += "objectType:" + getObjectType() + "\n";
		rep += "categories:[";
		// Each category is followed by one space, so the categories a and b print as
		// "categories:[a b ]", and an empty list prints as "categories:[]".
		for (String c : getCategories())
		{
			rep += c + " ";
		}
		rep += "]\n";
		rep += "mcType:" + getMcType() + ")" + "\n";

		return rep;
	}
}
