/*
 * Supplies expiration policy stores to callers of ExpirationPolicyStoreFactory. Each
 * newExpirationPolicyStore call returns a separate ExpirationPolicyStoreImpl, and no state is kept
 * between calls.
 */
package com.ibm.cfs.persistence.factories.jpa.internal;

import com.ibm.cfs.persistence.factories.ExpirationPolicyStoreFactory;
import com.ibm.cfs.persistence.stores.ExpirationPolicyStore;
import com.ibm.cfs.persistence.stores.jpa.internal.ExpirationPolicyStoreImpl;

public class ExpirationPolicyStoreFactoryImpl implements ExpirationPolicyStoreFactory {

    public ExpirationPolicyStoreFactoryImpl() {
    }

    /**
     * Returns a new ExpirationPolicyStore object.
     *
     * @return ExpirationPolicyStore object.
     */
    @Override
    public ExpirationPolicyStore newExpirationPolicyStore() {
        return new ExpirationPolicyStoreImpl();
    }
}
