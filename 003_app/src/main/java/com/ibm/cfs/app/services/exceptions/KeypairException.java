/*
 * A keypair exception with no fields beyond its version id; each constructor relays the message
 * source, key, optional arguments and optional cause to the superclass unchanged.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class KeypairException extends LocalizableCompositeException {
	
	/**
	 * Fixed at 1 so that earlier serialized instances still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public KeypairException(LocalizedMessages pr, String key) {
        super(pr, key);
    }

    public KeypairException(LocalizedMessages pr, String key, Object... arguments) {
        super(pr, key, arguments);
    }

    public KeypairException(Throwable cause, LocalizedMessages pr, String key) {
        super(cause, pr, key);
    }

    public KeypairException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
        super(cause, pr, key, arguments);
    }
}
