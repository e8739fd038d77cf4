/*
 * Supplies password reset stores to callers of PasswordResetStoreFactory; each
 * newPasswordResetStore call returns a separate PasswordResetStoreImpl, with no state kept in the
 * factory.
 */
package com.ibm.cfs.persistence.factories.jpa.internal;

import com.ibm.cfs.persistence.factories.PasswordResetStoreFactory;
import com.ibm.cfs.persistence.stores.PasswordResetStore;
import com.ibm.cfs.persistence.stores.jpa.internal.PasswordResetStoreImpl;

public class PasswordResetStoreFactoryImpl implements PasswordResetStoreFactory {

    public PasswordResetStoreFactoryImpl() {
    }

    /**
     * return a new PasswordResetStore object.
     *
     * @return PasswordResetStore object.
     */
    @Override
    public PasswordResetStore newPasswordResetStore() {
        return new PasswordResetStoreImpl();
    }
}
