package com.ibm.cfs.core.resources;

/**
 *  Represents a resource to which we want to associate permissions
 *  Really a placeholder for having a common interface to deal with
 */
public interface Identifiable {
	/**
	 * @return unique id for resource
	 */
	public String getId();
	
	/**
	 * @return name
	 */
	public String getName();
}
