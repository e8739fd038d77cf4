/*
 * A cloud-group service exception with no state of its own; its four constructors hand the message
 * source, key, optional format arguments and optional cause straight to the superclass.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class CloudGroupServicesException extends LocalizableCompositeException {
	
	/**
	 * Kept constant so serialized instances stay readable; changing it breaks deserialization of
	 * earlier streams.
	 */
	private static final long serialVersionUID = 1L;

    public CloudGroupServicesException(LocalizedMessages pr, String key) {
        super(pr, key);
    }

    public CloudGroupServicesException(LocalizedMessages pr, String key, Object... arguments) {
        super(pr, key, arguments);
    }

    public CloudGroupServicesException(Throwable cause, LocalizedMessages pr, String key) {
        super(cause, pr, key);
    }

    public CloudGroupServicesException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
        super(cause, pr, key, arguments);
    }
}
