/*
 * Declares an exception type that extends LocalizableException rather than the composite base used
 * by its sibling exceptions; each of its four constructors passes its arguments straight to the
 * superclass.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class TokenException extends LocalizableException {

    /**
     * An explicit serialVersionUID keeps serialized instances readable after compatible class
     * changes.
     */
    private static final long serialVersionUID = -1313562191666658541L;

    public TokenException(LocalizedMessages locMsg, String messageId) {
        super(locMsg, messageId);
    }
    
    public TokenException(LocalizedMessages locMsg, String messageId, Object...inserts) {
        super(locMsg, messageId, inserts);
    }

    public TokenException(Throwable cause, LocalizedMessages locMsgs, String messageId) {
        super(cause, locMsgs, messageId);
    }

    /**
     * With no inserts, a call selects the three-argument cause constructor above instead.
     */
    public TokenException(Throwable cause, LocalizedMessages locMsgs, String messageId, Object... inserts) {
        super(cause, locMsgs, messageId, inserts);
    }


}
