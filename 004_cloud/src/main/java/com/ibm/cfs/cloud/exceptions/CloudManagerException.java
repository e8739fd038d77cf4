/*
 * Unchecked exception for the cloud manager, built the same way as CloudException. It does not
 * extend CloudException, so handlers that catch CloudException will not catch it.
 */
package com.ibm.cfs.cloud.exceptions;

import com.ibm.cfs.util.nls.LocalizableRuntimeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

public class CloudManagerException extends LocalizableRuntimeException {
	private static final long serialVersionUID = 1L;
	
	public CloudManagerException(Throwable e, LocalizedMessages messages, String messageKey) {
		this(e, messages, messageKey, (Object[])null);
	}

	public CloudManagerException(Throwable e, LocalizedMessages messages, String messageKey, Object... replacementArgs) {
		super(e, messages, messageKey, replacementArgs);
	}

	public CloudManagerException(LocalizedMessages messages, String messageKey) {
		this(messages, messageKey, (Object[])null);
	}

	public CloudManagerException(LocalizedMessages messages, String messageKey, Object... replacementArgs) {
		super(messages, messageKey, replacementArgs);
	}

	@Override
	public String getMessage() {
		// Overridden so getMessage returns the text localized for the JVM's default locale.
		return getLocalizedMessage(Locale.getDefault());
	}

}
