/*
 * Defines the client's base exception, whose message is looked up by key in a LocalizedMessages
 * bundle and filled in with optional replacement values, with or without a cause.
 */
package com.ibm.cfs.openstack.client.exceptions;

import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class OpenStackClientException extends LocalizableException {

	private static final long serialVersionUID = 1L;

	public OpenStackClientException(Throwable cause, LocalizedMessages messages, String messageKey) {
		// The bare null is passed as the whole varargs array, so the message has no replacement
		// values.
		this(cause, messages, messageKey, null);
	}

	public OpenStackClientException(Throwable cause, LocalizedMessages messages, String messageKey, Object... replacements) {
		super(cause, messages, messageKey, replacements);
	}

	public OpenStackClientException(LocalizedMessages messages, String messageKey) {
		this(messages, messageKey, null);
	}
 
	public OpenStackClientException(LocalizedMessages messages, String messageKey, Object... replacements) {
		super(messages, messageKey, replacements);
	}


}
