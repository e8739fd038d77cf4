/*
 * Follows the same 404 pattern as the single-resource case, but for one string holding several
 * ids. That string is passed whole as the only replacement of its own message key. The reply is
 * built once in the constructor, in the requested locale with that locale as content language. The
 * stored ids let the getters re-render the message, explanation and response text for another
 * locale.
 */
package com.ibm.cfs.api.exceptions;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.util.nls.LocalizableDetailedException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class ResourcesNotFoundException extends WebApplicationException implements LocalizableDetailedException {
    private static final long serialVersionUID = 1L;
    private final static LocalizedMessages MESSAGES = Messages.getInstance();
    private final static String messageKey = "exception.resources.notfound";
    /**
     * The ids are stored as given; this class neither splits nor checks them.
     */
    private String resourceIDs;
    
    public ResourcesNotFoundException(String ids, Locale locale){
        super(Response.status(Response.Status.NOT_FOUND).entity(MESSAGES.getString(locale, messageKey, new Object[] { ids })).language(locale).build());
        this.resourceIDs = ids;
    }

    @Override
    public String getLocalizedMessage(Locale locale) {
        return MESSAGES.getString(locale, messageKey, new Object[] { resourceIDs});
    }

    @Override
    public String getExplanation(Locale locale) {
        return MESSAGES.getString(locale, messageKey + ".explanation", new Object[] { resourceIDs});
    }

    @Override
    public String getResponse(Locale locale) {
        return MESSAGES.getString(locale, messageKey + ".response", new Object[] { resourceIDs});
    }
}
