/*
 * Adds a resource type string to identifiable objects.
 */
package com.ibm.cfs.core.resources;

public interface Resource extends Identifiable
{
	String getResourceType();
}
