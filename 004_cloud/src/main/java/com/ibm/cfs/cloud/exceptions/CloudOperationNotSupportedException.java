/*
 * Marks a cloud operation that is not supported. It forwards a caller-chosen bundle, key and
 * optional arguments to CloudException.
 */
package com.ibm.cfs.cloud.exceptions;

import com.ibm.cfs.util.nls.LocalizedMessages;

public class CloudOperationNotSupportedException extends CloudException {
	private static final long serialVersionUID = -418882576170599169L;

	public CloudOperationNotSupportedException(LocalizedMessages messages, String messageKey) {
		super(messages, messageKey);
	}

	public CloudOperationNotSupportedException(LocalizedMessages messages, String messageKey, Object... replacementArgs) {
		super(messages, messageKey, replacementArgs);
	}
}
