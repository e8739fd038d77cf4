package com.ibm.cfs.cloud.vmc.internal;

import java.util.List;

/**
 * Interface for a cloud specific virtual servers finder.
 */

public interface VirtualServersFinder
{
	
	/**
	 * Method to retrieve the list of VirtualServers from a cloud. 
	 * 
	 * @param resourceID
	 * @return List<String> list of resource IDs from the cloud
	 */
	public List<String> getVirtualServers(String resourceID);

	/**
	 * Method to remove the VirtualServers recursively from the cache.
	 * 
	 * @param resourceID
	 * @return List<String> list of resource IDs from the cloud
	 */
	public List<String> removeVirtualServers(String resourceID);
}
