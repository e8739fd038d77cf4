package com.ibm.cfs.persistence.stores;

import com.ibm.cfs.core.resources.CloudGroup;

import java.util.List;

/**
 * Cloud group store.
 *
 */
public interface CloudGroupStore extends Store {
	/**
	 * Get all Cloud Group Resources
	 * 
	 * @return List<CloudGroup>
	 */
	public List<CloudGroup> getCloudGroups();
	
	
	/**
	 * Get a specific Cloud Group
	 * 
	 * @param id cloud group id
	 * @return CloudGroup
	 */
	public CloudGroup getCloudGroup(String id);
	
	/**
	 * Add the specific Cloud Group
	 * 
	 * @param cloudGroup Cloud group
	 * @return id
	 */
	public String addCloudGroup(CloudGroup cloudGroup);
	
	
	/**
	 * Update the specific Cloud Group
	 * 
	 * @param cloudGroup Cloud group
	 */
	public boolean updateCloudGroup(CloudGroup cloudGroup);
	
	/**
	 * Delete a specific Cloud Group
	 * 
	 * @param id Cloud group id
	 * @return true if successful, false if not
	 */
	public boolean deleteCloudGroup(String id);
	
	
	/**
	 * Get the cloud group that contains the specific host
	 * 
	 * @param hostName Host name
	 * @return Cloud Group
	 */
	public CloudGroup getCloudGroupByHostName(String hostName);
}
