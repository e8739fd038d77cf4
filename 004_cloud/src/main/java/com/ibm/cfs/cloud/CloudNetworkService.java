package com.ibm.cfs.cloud;

import com.ibm.cfs.core.resources.CloudNetworkConfiguration;
import com.ibm.cfs.core.resources.IPAddress;

import java.util.List;

/**
 * Interface for cloud's CRUD operations on network service resources.
 */
public interface CloudNetworkService {

	/**
     * Retrieves all of the cloud network configurations.
     * 
     * @return all of the cloud network configurations.
     * Returns an empty list if no matches were found.
     */
	public List<CloudNetworkConfiguration> getNetworkConfigurations();
	
	/**
	 * Retrieves the cloud network configuration for the specified identifier.
     * 
	 * @param networkId - the cloud network configuration identifier.
	 * @return the cloud network configuration corresponding to the specified identifier.
     * Returns a null value if no matches were found.
	 */
	public CloudNetworkConfiguration getNetworkConfigurationById(String networkId);
	
	/**
	 * Creates a cloud network configuration.
	 * 
	 * @return the identifier of the cloud network configuration that was created.
     * Returns a null value if the operation failed.
     * 
     * @throws CloudException if the cloud network configuration couldn't create created.
	 */
	public String createNetworkConfiguration(CloudNetworkConfiguration cloudNetworkConfig);
	
	/**
	 * Updates a cloud network configuration.
	 * 
     * @param cloudNetworkConfig - A CloudNetworkConfiguration instance representing 
     * the cloud network configuration that needs to be updated.
     *
     * @throws CloudException if the cloud network configuration couldn't be updated.
	 */
	public void updateNetworkConfiguration(CloudNetworkConfiguration cloudNetworkConfig);
	
	/**
	 * Deletes a cloud network configuration.
	 * 
	 * @param networkConfigurationId - Identifier of the cloud network configuration that
	 * is to be deleted.
     *
     * @throws CloudException if the cloud network configuration couldn't be deleted.
	 */
	public void deleteNetworkConfiguration(String networkConfigurationId);
	
	/**
	 * Updates an IP address associated with the specified deployment.
	 * 
	 * @param deploymentId - Identifier of the deployment that should be associated 
	 * with the IP address.
	 * @param ipAddress - An IPAddress instance representing the IP address that
	 * will be updated.
	 * 
	 * @throws CloudException - If the operation failed.
	 */
	public void updateNetworkConfigurationIpAddress(String deploymentId, IPAddress ipAddress);

	
}
