/*
 * Subtype of BaseSecurityException for failed decryption, so callers can catch it apart from
 * EncryptionException or together with it through the base type; every constructor only delegates
 * upward.
 */
package com.ibm.cfs.util.exceptions;

import com.ibm.cfs.util.nls.LocalizedMessages;

public class DecryptionException extends BaseSecurityException {
	private static final long serialVersionUID = 7073394325779950895L;

	public DecryptionException(Throwable cause, LocalizedMessages messages, String messageKey) {
		this(cause, messages, messageKey, (Object[])null);
	}
	
	public DecryptionException(Throwable cause, LocalizedMessages messages, String messageKey, Object... replacements) {
		super(cause, messages, messageKey, replacements);
	}

	public DecryptionException(LocalizedMessages messages, String messageKey) {
		// A null argument array is passed, so the message's placeholders remain unfilled.
		this(messages, messageKey, (Object[])null);
	}
	
	public DecryptionException(LocalizedMessages messages, String messageKey, Object... replacements) {
		super(messages, messageKey, replacements);
	}
}
