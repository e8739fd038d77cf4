/*
 * A localized DatabaseException for project writes that span stores and cannot complete. Both
 * constructors hand the cause, message bundle, message key and optional parameters unchanged to
 * DatabaseException.
 */
package com.ibm.cfs.persistence.jpa.combined.stores.internal;

import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class ProjectStoreTransactionException extends DatabaseException {
    private static final long serialVersionUID = 1L;

    public ProjectStoreTransactionException(Throwable e,  LocalizedMessages messages, String key) {
        super(e, messages, key);
    }
    
    public ProjectStoreTransactionException(Throwable e, LocalizedMessages message, String key, Object... parms) {
        super(e, message, key, parms);
    }
}
