/*
 * Creates CloudGroupStore objects; each newCloudGroupStore call returns a new CloudGroupStoreImpl,
 * and the factory keeps no state.
 */
package com.ibm.cfs.persistence.factories.jpa.internal;

import com.ibm.cfs.persistence.factories.CloudGroupStoreFactory;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.persistence.stores.jpa.internal.CloudGroupStoreImpl;

public class CloudGroupStoreFactoryImpl implements CloudGroupStoreFactory {
    @Override
    public CloudGroupStore newCloudGroupStore() {
        return new CloudGroupStoreImpl();
    }
}
