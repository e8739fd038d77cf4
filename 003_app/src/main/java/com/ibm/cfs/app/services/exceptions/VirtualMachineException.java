/*
 * Declares an exception type with two constructors, one taking only a message id and one taking a
 * cause, LocalizedMessages, message id and inserts.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class VirtualMachineException extends LocalizableCompositeException {

    private static final long serialVersionUID = 1L;

    /**
     * No LocalizedMessages is supplied here; only the id reaches the superclass.
     */
    public VirtualMachineException(String msgId) {
        super(msgId);
    }

    public VirtualMachineException(Throwable cause, LocalizedMessages locMsgs, String messageId, Object... inserts) {
        super(cause, locMsgs, messageId, inserts);
    }
}
