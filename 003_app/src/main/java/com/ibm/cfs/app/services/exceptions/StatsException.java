/*
 * Declares an exception type whose four constructors pass their arguments unchanged to the
 * matching LocalizableCompositeException constructor, covering a message id alone or with inserts,
 * each with or without a cause.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class StatsException extends LocalizableCompositeException {

    private static final long serialVersionUID = 1L;

    /**
     * Java picks this fixed-arity constructor over the varargs one when no inserts are given.
     */
    public StatsException(LocalizedMessages locMsgs, String messageId) {
        super(locMsgs, messageId);
    }

    public StatsException(LocalizedMessages locMsgs, String messageId, Object... inserts) {
        super(locMsgs, messageId, inserts);
    }

    public StatsException(Throwable cause, LocalizedMessages locMsgs, String messageId) {
        super(cause, locMsgs, messageId);
    }

    public StatsException(Throwable cause, LocalizedMessages locMsgs, String messageId, Object... inserts) {
        super(cause, locMsgs, messageId, inserts);
    }
}
