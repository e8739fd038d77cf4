/*
 * Supplies request stores to callers of RequestStoreFactory; each newRequestStore call returns a
 * separate RequestStoreImpl, and the factory holds no state.
 */
package com.ibm.cfs.persistence.factories.jpa.internal;

import com.ibm.cfs.persistence.factories.RequestStoreFactory;
import com.ibm.cfs.persistence.stores.RequestStore;
import com.ibm.cfs.persistence.stores.jpa.internal.RequestStoreImpl;

public class RequestStoreFactoryImpl implements RequestStoreFactory {

    public RequestStoreFactoryImpl() {
    }

    /**
     * return a new RequestStore object.
     *
     * @return RequestStore object.
     */
    @Override
    public RequestStore newRequestStore() {
        return new RequestStoreImpl();
    }
}
