/*
 * Supplies network configuration stores. Each call returns a new NetworkConfigurationImpl, which
 * is the store class behind the NetworkConfigurationStore interface here.
 */
package com.ibm.cfs.persistence.factories.jpa.internal;

import com.ibm.cfs.persistence.factories.NetworkConfigurationStoreFactory;
import com.ibm.cfs.persistence.stores.NetworkConfigurationStore;
import com.ibm.cfs.persistence.stores.jpa.internal.NetworkConfigurationImpl;

public class NetworkConfigurationStoreFactoryImpl implements NetworkConfigurationStoreFactory {
    /**
     * Returns a new NetworkConfigurationStore object.
     */
    @Override
    public NetworkConfigurationStore newNetworkConfigurationStore() {
        return new NetworkConfigurationImpl();
    }

}
