/*
 * Declares an exception type built on LocalizableCompositeException; its four constructors cover a
 * message id with or without inserts, optionally preceded by a cause, and forward everything
 * unchanged.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class UserException extends LocalizableCompositeException {

    private static final long serialVersionUID = 1L;

    public UserException(LocalizedMessages locMsg, String messageId) {
        super(locMsg, messageId);
    }
    
    /**
     * Inserts are passed along as given; an empty call falls to the two-argument constructor.
     */
    public UserException(LocalizedMessages locMsg, String messageId, Object...inserts) {
        super(locMsg, messageId, inserts);
    }
    
    public UserException(Throwable cause, LocalizedMessages locMsgs, String messageId) {
        super(cause, locMsgs, messageId);
    }

    public UserException(Throwable cause, LocalizedMessages locMsgs, String messageId, Object... inserts) {
        super(cause, locMsgs, messageId, inserts);
    }
}
