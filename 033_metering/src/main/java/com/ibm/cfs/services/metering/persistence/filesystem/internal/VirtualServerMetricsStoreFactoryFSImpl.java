package com.ibm.cfs.services.metering.persistence.filesystem.internal;

import com.ibm.cfs.services.metering.persistence.factories.VirtualServerMetricsStoreFactory;
import com.ibm.cfs.services.metering.persistence.stores.VirtualServerMetricsStore;

/**
 * This class is responsible for returning the concrete implementation of the {@link VirtualServerMetricsStoreFactory} interface
 */
public class VirtualServerMetricsStoreFactoryFSImpl implements
		VirtualServerMetricsStoreFactory {

	@Override
	public VirtualServerMetricsStore newVirtualServerMetricsStore() {
		// Each call returns a new store. Constructing it also re-reads the UDR data path into the
		// static field shared by all virtual server stores.
		return new VirtualServerMetricsStoreFSImpl();
	}

}
