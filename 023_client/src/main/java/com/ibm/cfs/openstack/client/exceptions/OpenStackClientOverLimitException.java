/*
 * Gives the over-limit case its own subtype of OpenStackClientException so callers can catch it
 * separately, with the same message lookup.
 */
package com.ibm.cfs.openstack.client.exceptions;

import com.ibm.cfs.util.nls.LocalizedMessages;

public class OpenStackClientOverLimitException extends OpenStackClientException {

	private static final long serialVersionUID = 1L;

	public OpenStackClientOverLimitException(LocalizedMessages messages, String messageKey, Object... replacements) {
		super(messages, messageKey, replacements);
	}
}
