/*
 * Declares create, read, update, delete and unbind operations on network configurations, with
 * lookups by ID or name, IP address updates and listener notification for configuration events.
 * The mutating methods report failure with ConfigurationServicesException, while the lookups,
 * unbind and notification declare no checked exception.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.ConfigurationServicesException;
import com.ibm.cfs.core.resources.IPAddress;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.events.NetworkConfigurationEvent;

import java.util.List;

public interface NetworkConfigurationServices
{

	/**
	 * Returns a String for the configuration created with the given pool name.
	 */
	public abstract String addNetworkConfiguration( final String newPoolName )
			throws ConfigurationServicesException;

	public abstract void deleteNetworkConfiguration( final String id )
			throws ConfigurationServicesException;

	public abstract List<NetworkConfiguration> getNetworkConfigurations();

	public abstract NetworkConfiguration getNetworkConfigurationByID(
			String id );
	
	public abstract NetworkConfiguration getNetworkConfigurationByName(
			String name );
	
	/**
	 * Unlike the single-string overload, this takes a full configuration object plus its IP
	 * address list; both overloads return a String.
	 */
	public String addNetworkConfiguration ( final NetworkConfiguration networkConfiguration, List<IPAddress> ips) throws ConfigurationServicesException;

	public abstract void updateIPAddress( final NetworkConfiguration networkConfiguration, 
			final IPAddress ip) throws ConfigurationServicesException;

	public abstract void updateNetworkConfiguration(final NetworkConfiguration networkConfiguration )
			throws ConfigurationServicesException;

	void notifyEventListener( NetworkConfigurationEvent event );

	/**
	 * Overload that takes a cloudGroupId argument.
	 */
	public abstract List<NetworkConfiguration> getNetworkConfigurations(
			String cloudGroupId );

	/**
	 * Takes only an ID and, unlike deleteNetworkConfiguration, declares no checked exception.
	 */
	public abstract void unbindNetworkConfiguration( String id );
	

}
