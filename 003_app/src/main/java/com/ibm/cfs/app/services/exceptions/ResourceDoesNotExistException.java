package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.app.impl.internal.Messages;
import com.ibm.cfs.util.nls.LocalizableRuntimeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

/**
 * Exception to be thrown when the request for resource does not exist on the server.
 */
public class ResourceDoesNotExistException extends LocalizableRuntimeException {

    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * The locale is fixed at construction. Both message getters use it instead of the JVM default.
     */
    private Locale requestedLocale;
    /**
     * Create a new resource does not exist exception
     * @param resourceId The identifier of the resource that does not exist.
     * @param locale The locale in which the message is to be output.
     */
    public ResourceDoesNotExistException(String resourceId, Locale locale) {
        // The missing resource's id is the only replacement argument for the
        // "exception.resource.not.found" message.
        super(MESSAGES, "exception.resource.not.found", new Object[] {resourceId});
        this.id = resourceId;
        this.requestedLocale = locale;
    }

    /**
     * @return The identifier of the resource that does not exist.
     */
    public String getResourceId() {
        return id;
    }
    
    /**
     * @return The locale used for localization of the message.
     */
    public Locale getLocale() {
        return requestedLocale;
    }

    /**
     * getMessage and getLocalizedMessage return the same text, rendered in the locale given at
     * construction.
     */
    public String getMessage() {
        return super.getLocalizedMessage(requestedLocale);
    }

    public String getLocalizedMessage() {
        return super.getLocalizedMessage(requestedLocale);
    }

}
