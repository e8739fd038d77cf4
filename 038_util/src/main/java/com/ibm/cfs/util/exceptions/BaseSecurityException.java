/*
 * Checked exception base for the encryption and decryption failures in this package; each
 * constructor hands its cause, message catalog, key and format arguments straight to
 * LocalizableException, which resolves the message and logs it.
 */
package com.ibm.cfs.util.exceptions;

import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * The Exception to alert the system of:
 * 1. Encryption failures
 * 2. Decryption failures 
 */
public class BaseSecurityException extends LocalizableException {
	private static final long serialVersionUID = 3433972851496886980L;

	public BaseSecurityException(Throwable cause, LocalizedMessages messages, String messageKey) {
		// The (Object[]) cast passes a null argument array, not a one-element array holding null,
		// so placeholders stay as literal {n} text instead of showing "null".
		this(cause, messages, messageKey, (Object[])null);
	}
	
	public BaseSecurityException(Throwable cause, LocalizedMessages messages, String messageKey, Object... replacements) {
		super(cause, messages, messageKey, replacements);
	}

	public BaseSecurityException(LocalizedMessages messages, String messageKey) {
		this(messages, messageKey, (Object[])null);
	}
	
	public BaseSecurityException(LocalizedMessages messages, String messageKey, Object... replacements) {
		super(messages, messageKey, replacements);
	}
}
