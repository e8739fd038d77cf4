/*
 * An authentication failure exception. Its four constructors forward a message source, a key,
 * optional arguments and an optional cause unchanged to the superclass, and its message text is
 * resolved in the JVM default locale.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

public class AuthenticationException extends LocalizableCompositeException {

	private static final long serialVersionUID = 1L;

    public AuthenticationException(LocalizedMessages messages, String key) {
        super(messages, key);
    }

    public AuthenticationException(LocalizedMessages messages, String key, Object... arguments) {
        super(messages, key, arguments);
    }

    public AuthenticationException(Throwable cause, LocalizedMessages messages, String key) {
        super(cause, messages, key);
    }

    public AuthenticationException(Throwable cause, LocalizedMessages messages, String key, Object... arguments) {
        super(cause, messages, key, arguments);
    }

	/**
	 * Reads the default locale at each call, not at construction, so changing that locale later
	 * changes the returned text.
	 */
	public String getMessage() {
		return getLocalizedMessage(Locale.getDefault());
	}
}
