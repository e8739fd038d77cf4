/*
 * An exception for request lifecycle failures that adds nothing to its superclass; its four
 * constructors cover every mix of optional cause and optional arguments and forward them
 * unchanged.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class RequestLifecycleException extends LocalizableCompositeException {
	
	private static final long serialVersionUID = 1L;

    public RequestLifecycleException(LocalizedMessages pr, String key) {
        super(pr, key);
    }

    /**
     * A bare source and key bind to the two-argument constructor, not to this varargs one.
     */
    public RequestLifecycleException(LocalizedMessages pr, String key, Object... arguments) {
        super(pr, key, arguments);
    }

    public RequestLifecycleException(Throwable cause, LocalizedMessages pr, String key) {
        super(cause, pr, key);
    }

    public RequestLifecycleException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
        super(cause, pr, key, arguments);
    }
}
