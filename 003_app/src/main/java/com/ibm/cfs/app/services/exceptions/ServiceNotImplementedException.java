package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.app.impl.internal.Messages;
import com.ibm.cfs.util.nls.LocalizableRuntimeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

/**
 * Exception to be thrown when the request is not implemented by the service.
 */
public class ServiceNotImplementedException extends LocalizableRuntimeException {

	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private static final long serialVersionUID = 1L;

	

	/**
	 * getMessage is not overridden here. This locale is only stored and reported through
	 * getLocale.
	 */
	private Locale requestedLocale;
    /**
     * Create a new service not implemented exception.
     * @param msgId The message key identifying the message.
     * @param locale The locale in which the message is to be output.
     */
    public ServiceNotImplementedException(String msgId, Locale locale) {
        // The caller's msgId is used directly as the message key, with no replacement arguments,
        // so that message must need no placeholders.
        super(MESSAGES, msgId);
        this.requestedLocale = locale;
    }

    /**
     * @return The locale used for localization of the message.
     */
    public Locale getLocale() {
        return requestedLocale;
    }
}
