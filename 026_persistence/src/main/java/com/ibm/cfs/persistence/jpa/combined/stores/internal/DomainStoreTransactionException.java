/*
 * A localized DatabaseException thrown when a domain write spanning the database and the cloud
 * cannot finish. Both constructors pass the cause, message bundle, key and optional arguments
 * straight to DatabaseException.
 */
package com.ibm.cfs.persistence.jpa.combined.stores.internal;

import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class DomainStoreTransactionException extends DatabaseException {
    private static final long serialVersionUID = 1L;

    public DomainStoreTransactionException(Throwable e, LocalizedMessages messages, String key) {
        super(e, messages, key);
    }

    public DomainStoreTransactionException(Throwable e, LocalizedMessages messages, String key, Object... arguments) {
        super(e, messages, key, arguments);
    }
}
