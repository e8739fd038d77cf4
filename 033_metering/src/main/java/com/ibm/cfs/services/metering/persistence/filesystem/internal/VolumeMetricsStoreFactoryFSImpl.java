package com.ibm.cfs.services.metering.persistence.filesystem.internal;

import com.ibm.cfs.services.metering.persistence.factories.VolumeMetricsStoreFactory;
import com.ibm.cfs.services.metering.persistence.stores.VolumeMetricsStore;

/**
 * This class is responsible for returning the concrete implementation of the {@link VolumeMetricsStoreFactory} interface
 */
public class VolumeMetricsStoreFactoryFSImpl implements
		VolumeMetricsStoreFactory {

	@Override
	public VolumeMetricsStore newVolumeMetricsStore() {
		return new VolumeMetricsStoreFSImpl();
	}

	@Override
	public VolumeMetricsStore newSnapshotMetricsStore() {
		// The return type is the volume store interface, but this store writes files under the
		// snapshot prefix, separate from the volume files.
		return new SnapshotMetricsStoreFSImpl();
	}

}
