/*
 * Supplies deployment stores to callers of DeploymentStoreFactory; each call returns a new
 * DeploymentStoreImpl, so every caller gets its own instance with nothing kept here.
 */
package com.ibm.cfs.persistence.factories.jpa.internal;

import com.ibm.cfs.persistence.factories.DeploymentStoreFactory;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.jpa.internal.DeploymentStoreImpl;

public class DeploymentStoreFactoryImpl implements DeploymentStoreFactory {

    /**
     * return a new DeploymentStore object.
     *
     * @return DeploymentStore object.
     */
    @Override
    public DeploymentStore newDeploymentStore() {
        return new DeploymentStoreImpl();
    }
}
