/*
 * Checked exception for Marshaller failures; each constructor forwards unchanged to the matching
 * LocalizableException constructor, so the key is resolved against the given catalog and logged at
 * FINE when that level is enabled.
 */
package com.ibm.cfs.util.io;

import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class MarshallerException extends LocalizableException {
	private static final long serialVersionUID = 1L;
 
	public MarshallerException(LocalizedMessages messages, String messageKey) {
		super(messages,messageKey);
	}

	public MarshallerException(LocalizedMessages messages, String messageKey, Object... replacements) {
		super(messages, messageKey, replacements);
	}

	public MarshallerException(Throwable cause, LocalizedMessages messages, String messageKey) {
		super(cause, messages, messageKey);
	}

	public MarshallerException(Throwable cause, LocalizedMessages messages, String messageKey, Object... replacements) {
		super(cause, messages, messageKey, replacements);
	}
}
