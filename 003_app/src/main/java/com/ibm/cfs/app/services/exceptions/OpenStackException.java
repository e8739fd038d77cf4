/*
 * An OpenStack failure exception that adds no state; each of its four constructors forwards the
 * message source, key, optional arguments and optional cause unchanged to the superclass.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class OpenStackException extends LocalizableCompositeException {
	
	
	/**
	 * Fixed value; changing it breaks deserialization of instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	public OpenStackException(LocalizedMessages messages, String key) {
        super(messages, key);
    }

    public OpenStackException(LocalizedMessages messages, String key, Object... arguments) {
        super(messages, key, arguments);
    }

    public OpenStackException(Throwable cause, LocalizedMessages messages, String key) {
        super(cause, messages, key);
    }

    public OpenStackException(Throwable cause, LocalizedMessages messages, String key, Object... arguments) {
        super(cause, messages, key, arguments);
    }
}
