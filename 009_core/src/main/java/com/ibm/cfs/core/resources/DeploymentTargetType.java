package com.ibm.cfs.core.resources;

import com.ibm.cfs.util.nls.Localizable;

/**
 * It represents a cloud resource type.
 *
 */
public interface DeploymentTargetType extends Localizable{
	/**
	 * Returns the unique name representing this cloud resource type. 
	 */
	String typeName();
}
