/*
 * A billing exception that adds no state; each of its four constructors forwards the message
 * source, key, optional arguments and optional cause unchanged to the superclass.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class BillingException extends LocalizableCompositeException {
	
	private static final long serialVersionUID = 1L;

    public BillingException(LocalizedMessages pr, String key) {
        super(pr, key);
    }

    /**
     * A call with only a source and key resolves to the two-argument constructor above, since Java
     * prefers a non-varargs match.
     */
    public BillingException(LocalizedMessages pr, String key, Object... arguments) {
        super(pr, key, arguments);
    }

    public BillingException(Throwable cause, LocalizedMessages pr, String key) {
        super(cause, pr, key);
    }

    public BillingException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
        super(cause, pr, key, arguments);
    }
}
