/*
 * A domain exception with no state of its own; each constructor forwards its message source, key,
 * optional arguments and optional cause unchanged to the superclass.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class DomainException extends LocalizableCompositeException {
	
	private static final long serialVersionUID = 1L;

    public DomainException(LocalizedMessages pr, String key) {
        super(pr, key);
    }

    /**
     * A two-argument call binds to the non-varargs constructor above, not to this one.
     */
    public DomainException(LocalizedMessages pr, String key, Object... arguments) {
        super(pr, key, arguments);
    }

    public DomainException(Throwable cause, LocalizedMessages pr, String key) {
        super(cause, pr, key);
    }

    public DomainException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
        super(cause, pr, key, arguments);
    }
}
