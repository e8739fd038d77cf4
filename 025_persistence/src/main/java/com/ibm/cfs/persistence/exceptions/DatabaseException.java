package com.ibm.cfs.persistence.exceptions;

import com.ibm.cfs.util.nls.LocalizableRuntimeCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Indicates that a store failed to process a request against the database.
 *
 */
public class DatabaseException extends LocalizableRuntimeCompositeException {
	/**
	 * Fixed at 1; change it only if the serialized form stops being compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new DatabaseException from an existing Throwable.
	 * @param cause the Throwable cause of this exception
	 *  
	 * @param messages the {@link LocalizedMessages} object
	 * @param messageKey the message key
	 */
	public DatabaseException(Throwable cause, LocalizedMessages messages, String messageKey) {
		// A bare null passed to the varargs parameter arrives as a null array, not as an array
		// holding one null, so the message gets no inserts.
		this(cause, messages, messageKey, null);
	}

	/**
	 * Creates a new DatabaseException from an existing Throwable.
	 * @param cause the Throwable cause of this exception
	 *  
	 * @param messages the {@link LocalizedMessages} object
	 * @param messageKey the message key
	 * @param messageInserts the replacement data
	 */
	public DatabaseException(Throwable cause, LocalizedMessages messages, String messageKey, Object ... messageInserts) {
		super(cause, messages, messageKey, messageInserts);
	}

	/**
	 * Creates a new DatabaseException.
	 * 
	 * @param messages the {@link LocalizedMessages} object
	 * @param messageKey the message key
	 */
	public DatabaseException(LocalizedMessages messages, String messageKey) {
		// As with the cause-taking form, the bare null reaches the superclass as a null inserts
		// array.
		this(messages, messageKey, null);
	}

	/**
	 * Creates a new DatabaseException.
	 * 
	 * @param messages the {@link LocalizedMessages} object
	 * @param messageKey the message key
	 * @param messageInserts the replacement data
	 */
	public DatabaseException(LocalizedMessages messages, String messageKey, Object ... messageInserts) {
		super(messages, messageKey, messageInserts);
	}

}
