/*
 * A network failure exception that forwards its constructor arguments (message source, key,
 * optional format arguments and optional cause) to the superclass in the same order.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class NetworkException extends LocalizableCompositeException {
	
	private static final long serialVersionUID = 1L;

    public NetworkException(LocalizedMessages pr, String key) {
        super(pr, key);
    }

    public NetworkException(LocalizedMessages pr, String key, Object... arguments) {
        super(pr, key, arguments);
    }

    public NetworkException(Throwable cause, LocalizedMessages pr, String key) {
        super(cause, pr, key);
    }

    /**
     * A cause, source and key with no further arguments select the three-argument constructor
     * instead.
     */
    public NetworkException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
        super(cause, pr, key, arguments);
    }
}
