package com.ibm.cfs.services.metering.persistence.factories;

import com.ibm.cfs.services.metering.persistence.stores.VolumeMetricsStore;

/**
 * An interface for the factories which manage the metrics data stores of a
 * storage volume. A volume 
 * metrics data store is an external object where metrics data for a volume is
 * stored.
 * 
 */
public interface VolumeMetricsStoreFactory {
	
	/**
	 * Gets a new volume metrics store of the correct
	 * type based on the implementation of the factory.
	 * 
	 * @return VolumeMetricsStore. The new volume metrics store.
	 * 
	 */
	public VolumeMetricsStore newVolumeMetricsStore();
	
	/**
	 * Gets a new snapshot metrics store of the correct
	 * type based on the implementation of the factory.
	 * 
	 * @return VolumeMetricsStore. The new snapshot metrics store.
	 * 
	 */
	public VolumeMetricsStore newSnapshotMetricsStore();
}
