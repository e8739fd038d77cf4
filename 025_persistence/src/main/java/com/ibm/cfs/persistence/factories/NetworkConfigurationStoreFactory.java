package com.ibm.cfs.persistence.factories;

import com.ibm.cfs.persistence.stores.NetworkConfigurationStore;

/**
 * This interface implements factory pattern for NetworkConfigurationStore implementation
 *
 */
public interface NetworkConfigurationStoreFactory {

	/**
	 * Returns a new implementation of NetworkConfigurationStore for the specific implementation
	 */
	public NetworkConfigurationStore newNetworkConfigurationStore();

}
