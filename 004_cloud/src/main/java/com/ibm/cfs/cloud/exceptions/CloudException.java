/*
 * Base unchecked exception for cloud failures, built from a message bundle, a key, optional
 * replacement arguments and an optional cause.
 */
package com.ibm.cfs.cloud.exceptions;

import com.ibm.cfs.util.nls.LocalizableRuntimeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class CloudException extends LocalizableRuntimeException {
	private static final long serialVersionUID = 1L;

	public CloudException(Throwable e, LocalizedMessages messages, String messageKey) {
		// The cast passes null as the whole argument array rather than as a single null element.
		this(e, messages, messageKey, (Object[])null);
	}
	
	public CloudException(Throwable e, LocalizedMessages messages, String messageKey, Object... replacementArgs) {
		super(e, messages, messageKey, replacementArgs);
	}

	public CloudException(LocalizedMessages messages, String messageKey) {
		this(messages, messageKey, (Object[])null);
	}
	
	public CloudException(LocalizedMessages messages, String messageKey, Object... replacementArgs) {
		super(messages, messageKey, replacementArgs);
	}
}
