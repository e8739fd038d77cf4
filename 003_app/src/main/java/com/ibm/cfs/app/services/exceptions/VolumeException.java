/*
 * Declares an exception type on LocalizableCompositeException whose four constructors forward a
 * LocalizedMessages source, a message id, optional inserts and an optional cause, adding no state
 * or logic.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class VolumeException extends LocalizableCompositeException {

    private static final long serialVersionUID = 1L;

    public VolumeException(LocalizedMessages locMsg, String messageId) {
        super(locMsg, messageId);
    }
    
    public VolumeException(LocalizedMessages locMsg, String messageId, Object...inserts) {
        super(locMsg, messageId, inserts);
    }

    public VolumeException(Throwable cause, LocalizedMessages locMsgs, String messageId) {
        super(cause, locMsgs, messageId);
    }

    /**
     * With zero inserts a call binds to the three-argument cause constructor, not this varargs
     * one.
     */
    public VolumeException(Throwable cause, LocalizedMessages locMsgs, String messageId, Object... inserts) {
        super(cause, locMsgs, messageId, inserts);
    }
    
}
