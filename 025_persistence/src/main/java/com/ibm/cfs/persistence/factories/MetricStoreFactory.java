package com.ibm.cfs.persistence.factories;

import com.ibm.cfs.persistence.stores.MetricStore;

/**
 * This interface implements factory pattern for MetricStore implementation
 *
 */
public interface MetricStoreFactory {

	/**
	 * Returns a new implementation of MetricStore for the specific implementation
	 */
	public MetricStore newMetricStore();

}
