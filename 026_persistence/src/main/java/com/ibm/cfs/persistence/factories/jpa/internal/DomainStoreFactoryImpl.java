/*
 * Creates domain stores. newDomainStore returns a plain database DomainStoreImpl.
 * newCombinedDomainStore wraps a fresh one with a Cloud in a TransactionBasedDomainManager, which
 * mirrors domain writes to the cloud.
 */
package com.ibm.cfs.persistence.factories.jpa.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.persistence.factories.DomainStoreFactory;
import com.ibm.cfs.persistence.jpa.combined.stores.internal.TransactionBasedDomainManager;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.jpa.internal.DomainStoreImpl;
import com.ibm.cfs.util.Assertions;

public class DomainStoreFactoryImpl implements DomainStoreFactory {

    public DomainStoreFactoryImpl() {
    }

    /**
     * Returns a new DomainStore object.
     */
    @Override
    public DomainStore newDomainStore() {
        return new DomainStoreImpl();
    }

    /**
     * Returns a new combined DomainStore object.
     */
    @Override
    public DomainStore newCombinedDomainStore(Cloud cloud) {

        // The cloud is checked before use, although the manager itself also accepts a null cloud
        // and then acts only on the database.
        Assertions.assertNotNull(CloudAccessService.class, "cloudDomaintStore", cloud);

        DomainStore domainStore = this.newDomainStore();

        return new TransactionBasedDomainManager(domainStore, cloud);
    }
}
