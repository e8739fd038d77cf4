/*
 * DatabaseException subtype raised when the user manager cannot finish or undo a combined local
 * and cloud change. Both constructors pass the cause, message bundle, key and any replacements to
 * the superclass.
 */
package com.ibm.cfs.persistence.jpa.combined.stores.internal;

import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class UserStoreTransactionException extends DatabaseException {

	private static final long serialVersionUID = 1L;

	public UserStoreTransactionException(Throwable cause, LocalizedMessages messages, String messageKey) {
		super(cause, messages, messageKey);
	}

	public UserStoreTransactionException(Throwable cause, LocalizedMessages messages, String messageKey, Object... replacements) {
		super(cause, messages, messageKey, replacements);
	}

}
