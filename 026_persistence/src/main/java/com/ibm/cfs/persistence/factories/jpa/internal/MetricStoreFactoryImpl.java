/*
 * Supplies metric stores to callers of MetricStoreFactory; each newMetricStore call returns a
 * separate MetricStoreImpl, and the factory keeps no state.
 */
package com.ibm.cfs.persistence.factories.jpa.internal;

import com.ibm.cfs.persistence.factories.MetricStoreFactory;
import com.ibm.cfs.persistence.stores.MetricStore;
import com.ibm.cfs.persistence.stores.jpa.internal.MetricStoreImpl;

public class MetricStoreFactoryImpl implements MetricStoreFactory {

    public MetricStoreFactoryImpl() {
    }

    /**
     * Returns a new MetricStore object.
     *
     * @return MetricStore object.
     */
    @Override
    public MetricStore newMetricStore() {
        return new MetricStoreImpl();
    }
}
