package com.ibm.cfs.persistence.stores;

import com.ibm.cfs.core.resources.NetworkConfiguration;

import java.util.List;

/**
 * Store for network configurations. An entry can be added either from a name and a source, or as a
 * complete object. It can be looked up by its name or by its source.
 */
public interface NetworkConfigurationStore extends Store {
	/**
	 * Add a NetworkConfiguration from specified source name
	 * 
	 * @param name
	 * @param source
	 */
	public void addNetworkConfiguration(String name, String source);
	
	
	/**
	 * Delete a NetworkConfiguration from specified name
	 * 
	 * @param name
	 */
	public void deleteNetworkConfiguration(String name);
	
	
	/**
	 * get NetworkConfiguration from specified name
	 * @param name
	 * @return NetworkConfiguration
	 */
	public NetworkConfiguration getNetworkConfigurationByName(String name);
	
	
	/**
	 * get NetworkConfiguration from specified source
	 * @param source
	 * @return NetworkConfiguration
	 */
	public NetworkConfiguration getNetworkConfigurationBySource(String source);
	
	
	/**
	 * get all NetworkConfigurations
	 * @return a list of NetworkConfiguration
	 */
	public List<NetworkConfiguration> getNetworkConfigurations();
	
	/**
	 * Add a NetworkConfiguration
	 * 
	 * @param nc
	 */
	public void addNetworkConfiguration(NetworkConfiguration nc);
	
	/**
	 * update network configuration.
	 * @param nc
	 * @return
	 */
	public boolean updateNetworkConfiguration(NetworkConfiguration nc);

}
