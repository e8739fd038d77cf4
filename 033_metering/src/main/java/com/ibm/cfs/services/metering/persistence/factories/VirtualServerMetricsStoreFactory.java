package com.ibm.cfs.services.metering.persistence.factories;

import com.ibm.cfs.services.metering.persistence.stores.VirtualServerMetricsStore;

/**
 * An interface for the factories which manage the metrics data stores of a
 * virtual server in a cloud. A virtual server
 * metrics data store is an external object where metrics data for a virtual
 * server is stored.
 * 
 *
 */
public interface VirtualServerMetricsStoreFactory {

	/**
	 * Gets a new virtual server metrics store of the correct
	 * type, based on the implementation of the factory.
	 * 
	 * @return VirtualServerMetricsStore. The new virtual server metrics store.
	 * 
	 */
	public VirtualServerMetricsStore newVirtualServerMetricsStore();
}
