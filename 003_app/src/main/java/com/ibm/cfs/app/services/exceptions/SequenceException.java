/*
 * A sequence exception with no extra state; each constructor forwards the message source, key,
 * optional arguments and optional cause unchanged to the superclass.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class SequenceException extends LocalizableCompositeException {
	
	/**
	 * A fixed, non-default value; it must stay the same for previously serialized instances to
	 * deserialize.
	 */
	private static final long serialVersionUID = -2131485918458390236L;

    public SequenceException(LocalizedMessages pr, String key) {
        super(pr, key);
    }

    public SequenceException(LocalizedMessages pr, String key, Object... arguments) {
        super(pr, key, arguments);
    }

    public SequenceException(Throwable cause, LocalizedMessages pr, String key) {
        super(cause, pr, key);
    }

    public SequenceException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
        super(cause, pr, key, arguments);
    }
}
