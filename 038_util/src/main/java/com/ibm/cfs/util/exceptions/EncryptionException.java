/*
 * Subtype of BaseSecurityException for failed encryption, letting callers catch it alone or
 * together with DecryptionException through the shared base; all constructors simply delegate
 * upward.
 */
package com.ibm.cfs.util.exceptions;

import com.ibm.cfs.util.nls.LocalizedMessages;

public class EncryptionException extends BaseSecurityException {
	private static final long serialVersionUID = 991892682479685680L;

	public EncryptionException(Throwable cause, LocalizedMessages messages, String messageKey) {
		this(cause, messages, messageKey, (Object[])null);
	}
	
	public EncryptionException(Throwable cause, LocalizedMessages messages, String messageKey, Object... replacements) {
		super(cause, messages, messageKey, replacements);
	}

	public EncryptionException(LocalizedMessages messages, String messageKey) {
		// Delegates with a null argument array, which leaves any placeholders in the message
		// unformatted.
		this(messages, messageKey, (Object[])null);
	}
	
	public EncryptionException(LocalizedMessages messages, String messageKey, Object... replacements) {
		super(messages, messageKey, replacements);
	}
}
