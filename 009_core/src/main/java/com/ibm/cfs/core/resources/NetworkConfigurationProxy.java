package com.ibm.cfs.core.resources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/*
 * 
 * 
 * The NetworkConfigurationProxy encapsulates know how to get an
 * NetworkConfiguration from the list of networks configurations
 * 
 * 
 */
public class NetworkConfigurationProxy {

	/**
	 * The list is kept by reference, not copied. Its order decides which configuration matches
	 * first in every lookup below.
	 */
	private List<NetworkConfiguration> networkConfigurations;

	/**
	 * Instantiates a new NetworkConfigurationProxy.
	 * 
	 * @param networkConfigurations
	 *            the network configurations
	 */
	public NetworkConfigurationProxy(List<NetworkConfiguration> networkConfigurations) {
		this.networkConfigurations = networkConfigurations;
	}

	/**
	 * Return an ip address
	 * 
	 * @param ip
	 * @return
	 */
	public boolean returnIPAddress(String ip) {
		// Stops at the first pool that accepts the address, so at most one pool marks it as
		// unused.
		for (NetworkConfiguration ipPool : networkConfigurations) {
			if (ipPool.returnIP(ip))
				return true;
		}

		return false;
	}

	/**
	 * Whether any managed pool holds an ip address
	 * 
	 * @param ip
	 * @return
	 */
	public boolean containsIP(String ip) {
		for (NetworkConfiguration ipPool : networkConfigurations) {
			if (ipPool.containsIP(ip))
				return true;
		}

		return false;
	}

	/**
	 * Find existing ip addresses
	 * 
	 * @param ipAddressesToCheck
	 * @return
	 */
	public Collection<String> findExistingIPAddresses(NetworkConfiguration networkConfig,
			Collection<String> ipAddressesToCheck) {
		// Keeps the input order and any duplicates of the addresses found in the given
		// configuration.
		Collection<String> existingIPAddresses = new ArrayList<String>();
		IPAddress existingIP;
		for (String ipToCheck : ipAddressesToCheck) {
			existingIP = networkConfig.findIP(ipToCheck);
			if (existingIP != null)
				existingIPAddresses.add(ipToCheck);
		}

		return existingIPAddresses;
	}

	/**
	 * Return an networkConfiguration
	 * 
	 * @param networkID
	 * @return
	 */
	public NetworkConfiguration getNetworkConfiguration(String networkID) {

		// Braces are stripped before matching, so "{net1}" is matched as "net1". The id must match
		// exactly, while the name is compared case-insensitively.
		if (networkID != null && !networkID.equals("")) {
			networkID = networkID.replaceAll("\\{", "");
			networkID = networkID.replaceAll("\\}", "");
			for (NetworkConfiguration networkConfig : networkConfigurations) {
				if (networkConfig.getId().equals(networkID) || networkConfig.getName().equalsIgnoreCase(networkID))
					return networkConfig;
			}
		} else {
			// A null or empty id selects the first configuration, or null if the list is empty.
			if (networkConfigurations.size() > 0)
				return networkConfigurations.get(0);
		}

		return null;
	}

	public NetworkConfiguration getDefaultNetworkConfiguration() {
		// Returns the first configuration flagged as default, or null if none is flagged.
		for (NetworkConfiguration defaultNetworkConifg : networkConfigurations) {
			if (defaultNetworkConifg.isDefaultNetworkConfiguration())
				return defaultNetworkConifg;
		}
		return null;
	}

	/**
	 * Returns the network configuration of the given cloud, or else the first
	 * one not bound to any cloud
	 * 
	 * @param cloudGroupID
	 * @return
	 */
	public NetworkConfiguration getDefaultNetworkConfigurationForSpecificCloud(String cloudGroupID) {
		// An exact cloud match returns immediately. Otherwise the first configuration with no
		// cloud id is returned, or null if every configuration belongs to another cloud.
		if (cloudGroupID == null)
			return null;

		NetworkConfiguration defaultNetworkConifg = null;
		for (NetworkConfiguration defaultNetworkConifgFromConfig : networkConfigurations) {

			if (defaultNetworkConifgFromConfig.getCloudInfoResource() == null
					|| defaultNetworkConifgFromConfig.getCloudInfoResource().getId() == null) {
				// Only the first unbound configuration is kept as the fallback.
				if (defaultNetworkConifg == null) {
					defaultNetworkConifg = defaultNetworkConifgFromConfig;
				}
				continue;
			}

			if (defaultNetworkConifgFromConfig.getCloudInfoResource().getId().equals(cloudGroupID))
				return defaultNetworkConifgFromConfig;
		}
		return defaultNetworkConifg;
	}

	public int size() {
		return networkConfigurations.size();
	}
}
