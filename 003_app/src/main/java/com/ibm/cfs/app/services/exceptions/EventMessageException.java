/*
 * An exception for event message failures that only relays its constructor arguments, in their
 * given order, to the superclass.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class EventMessageException extends LocalizableCompositeException {
	
	private static final long serialVersionUID = 1L;

    public EventMessageException(LocalizedMessages pr, String key) {
        super(pr, key);
    }

    public EventMessageException(LocalizedMessages pr, String key, Object... arguments) {
        super(pr, key, arguments);
    }

    public EventMessageException(Throwable cause, LocalizedMessages pr, String key) {
        super(cause, pr, key);
    }

    /**
     * A cause, source and key with no further arguments bind to the three-argument constructor,
     * not this one.
     */
    public EventMessageException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
        super(cause, pr, key, arguments);
    }
}
