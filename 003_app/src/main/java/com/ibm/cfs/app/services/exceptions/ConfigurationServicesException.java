/*
 * An exception for configuration service failures; it only forwards its constructor arguments, in
 * the same order, to the superclass, adding no fields or overrides.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class ConfigurationServicesException extends LocalizableCompositeException {
	
	private static final long serialVersionUID = 1L;

    public ConfigurationServicesException(LocalizedMessages pr, String key) {
        super(pr, key);
    }

    /**
     * With no extra arguments this varargs form is not chosen, because Java picks the two-argument
     * overload first.
     */
    public ConfigurationServicesException(LocalizedMessages pr, String key, Object... arguments) {
        super(pr, key, arguments);
    }

    public ConfigurationServicesException(Throwable cause, LocalizedMessages pr, String key) {
        super(cause, pr, key);
    }

    public ConfigurationServicesException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
        super(cause, pr, key, arguments);
    }
}
