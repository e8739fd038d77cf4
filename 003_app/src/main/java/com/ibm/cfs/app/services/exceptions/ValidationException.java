/*
 * Declares an exception type whose four constructors hand a LocalizedMessages source, a message
 * id, optional inserts and an optional leading cause directly to LocalizableCompositeException.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class ValidationException extends LocalizableCompositeException {

    private static final long serialVersionUID = 1L;

    public ValidationException(LocalizedMessages locMsg, String messageId) {
        super(locMsg, messageId);
    }
    
    /**
     * When no inserts are passed, Java resolves the call to the two-argument constructor, not this
     * one.
     */
    public ValidationException(LocalizedMessages locMsg, String messageId, Object...inserts) {
        super(locMsg, messageId, inserts);
    }
    
    public ValidationException(Throwable cause, LocalizedMessages locMsgs, String messageId) {
        super(cause, locMsgs, messageId);
    }

    public ValidationException(Throwable cause, LocalizedMessages locMsgs, String messageId, Object... inserts) {
        super(cause, locMsgs, messageId, inserts);
    }
}
