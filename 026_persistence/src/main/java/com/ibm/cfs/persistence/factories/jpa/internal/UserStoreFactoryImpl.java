/*
 * Creates user stores. It returns either a plain database UserStoreImpl, or a
 * TransactionBasedUserManager that pairs a fresh UserStoreImpl with a cloud access service. Unlike
 * the domain and project factories, the combined variant takes a CloudAccessService directly.
 */
package com.ibm.cfs.persistence.factories.jpa.internal;

import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.persistence.factories.UserStoreFactory;
import com.ibm.cfs.persistence.jpa.combined.stores.internal.TransactionBasedUserManager;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.persistence.stores.jpa.internal.UserStoreImpl;
import com.ibm.cfs.util.Assertions;

public class UserStoreFactoryImpl implements UserStoreFactory {

    public UserStoreFactoryImpl() {
    }

    /**
     * Returns a new UserStore object.
     */
    @Override
    public UserStore newUserStore() {
        return new UserStoreImpl();
    }

    /**
     * Returns a new combined UserStore object.
     */
    @Override
    public UserStore newCombinedUserStore(CloudAccessService cloud) {

        // The access service is checked with Assertions.assertNotNull before the database store is
        // created.
        Assertions.assertNotNull(CloudAccessService.class, "cloudUserStore", cloud);

        UserStore userStore = this.newUserStore();
        return new TransactionBasedUserManager(userStore, cloud);
    }
}
