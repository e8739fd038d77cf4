/*
 * A notification failure exception whose constructors forward their arguments unchanged to the
 * superclass and whose message is rendered in the JVM default locale.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

public class NotificationException extends LocalizableCompositeException {
	
	private static final long serialVersionUID = 1L;

    public NotificationException(LocalizedMessages pr, String key) {
        super(pr, key);
    }

    public NotificationException(LocalizedMessages pr, String key, Object... arguments) {
        super(pr, key, arguments);
    }

    public NotificationException(Throwable cause, LocalizedMessages pr, String key) {
        super(cause, pr, key);
    }

    public NotificationException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
        super(cause, pr, key, arguments);
    }
    
    /**
     * The default locale is read on each call, so the same instance can return different text if
     * that locale changes.
     */
    public String getMessage() {
        return getLocalizedMessage(Locale.getDefault());
    }

}
