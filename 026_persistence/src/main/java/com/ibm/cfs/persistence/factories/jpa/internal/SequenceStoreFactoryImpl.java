/*
 * Supplies sequence stores; each newSequenceStore call builds a new SequenceStoreImpl, so callers
 * do not share an instance through this factory.
 */
package com.ibm.cfs.persistence.factories.jpa.internal;

import com.ibm.cfs.persistence.factories.SequenceStoreFactory;
import com.ibm.cfs.persistence.stores.SequenceStore;
import com.ibm.cfs.persistence.stores.jpa.internal.SequenceStoreImpl;

public class SequenceStoreFactoryImpl implements SequenceStoreFactory {

    /**
    * return a new SequenceStore object.
    *
    * @return SequenceStore object.
    */
    @Override
    public SequenceStore newSequenceStore() {
        return new SequenceStoreImpl();
    }
}
