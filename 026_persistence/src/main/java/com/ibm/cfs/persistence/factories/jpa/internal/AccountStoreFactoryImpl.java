/*
 * Supplies account stores to callers of AccountStoreFactory; each newAccountStore call builds a
 * fresh AccountStoreImpl, so no instance is shared or cached through this factory.
 */
package com.ibm.cfs.persistence.factories.jpa.internal;

import com.ibm.cfs.persistence.factories.AccountStoreFactory;
import com.ibm.cfs.persistence.stores.AccountStore;
import com.ibm.cfs.persistence.stores.jpa.internal.AccountStoreImpl;

public class AccountStoreFactoryImpl implements AccountStoreFactory {

    public AccountStoreFactoryImpl() {      
    }
    
    /**
     * return a new AccountStore object.
     *
     * @return AccountStore object.
     */
    @Override
    public AccountStore newAccountStore() {
        return new AccountStoreImpl();
    }
}
