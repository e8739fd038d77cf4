package com.ibm.cfs.cloud.vmc.internal;

import com.ibm.cfs.core.resources.Resource;

/**
 * Interface for a cloud specific architecture finder.
 */

public interface ArchitectureFinder
{
	/**
	 * Gets the architecture for the given resource.
	 * 
	 * @return String
	 */
	public String getArchitecture(Resource resource);
}
