/*
 * Reports a missing resource identified by one id as HTTP 404. The reply is built in the
 * constructor from a fixed message key with the id as its only replacement, and the requested
 * locale is set as the content language. The id is kept so the getters can render the message and
 * its ".explanation" and ".response" variants in another locale.
 */
package com.ibm.cfs.api.exceptions;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.util.nls.LocalizableDetailedException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class ResourceNotFoundException extends WebApplicationException implements LocalizableDetailedException {
    private final static LocalizedMessages MESSAGES = Messages.getInstance();
    
    private static final long serialVersionUID = 1L;
    private final static String messageKey = "exception.resource.notfound";
    private String resourceId;
    
    public ResourceNotFoundException(String id, Locale locale){
        // The entity text is fixed in the constructor's locale, and getResponse() returns this
        // prebuilt response unchanged.
        super(Response.status(Response.Status.NOT_FOUND).entity(MESSAGES.getString(locale, messageKey, new Object[] { id })).language(locale).build());
        this.resourceId = id;
    }
    
    @Override
    public String getLocalizedMessage(Locale locale) {
        return MESSAGES.getString(locale, messageKey, new Object[] { resourceId});
    }

    @Override
    public String getExplanation(Locale locale) {
        return MESSAGES.getString(locale, messageKey + ".explanation", new Object[] { resourceId});
    }

    @Override
    public String getResponse(Locale locale) {
        return MESSAGES.getString(locale, messageKey + ".response", new Object[] { resourceId});
    }
}
