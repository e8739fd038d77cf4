/*
 * Turns a client error into an HTTP 400 reply whose body is the message with HTML special
 * characters escaped, sent as text/html. The message comes from a caught exception, from literal
 * text, or from a message key looked up in the requested locale. With a key, the key and its
 * replacements are kept so the localized getters can render the text, its explanation and its
 * suggested response again for any other locale. Each constructor logs the message at fine level.
 */
package com.ibm.cfs.api.exceptions;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.Messages;
import com.ibm.cfs.util.nls.LocalizableDetailedException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class BadRequestException extends WebApplicationException implements LocalizableDetailedException {
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    
    private static final long serialVersionUID = 1L;
    private String message = null;
    /**
     * Static and shared, so every instance answers with 400.
     */
    protected static final Response.Status status = Response.Status.BAD_REQUEST;
    private String messageKey;
    private Object[] replacements;
    
    public BadRequestException(Exception e){
        super(e);
        this.message = e.getMessage();
        Log.getInstance().fine(e.getMessage());
    }
    
    public BadRequestException(String msg){
        this.message = msg;
        Log.getInstance().fine(message);
    }
    
    public BadRequestException(Locale locale, String messageKey) {
        // Passing null as the varargs array means the key is looked up with no replacements.
        this(locale, messageKey, null);
    }
    
    public BadRequestException(Locale locale, String messageKey, Object... replacements) {
        this.message = MESSAGES.getString(locale, messageKey, replacements);
        this.messageKey = messageKey;
        this.replacements = replacements;
        // The log line is rendered in the server's default locale, separate from the client locale
        // used for the reply text.
        Log.getInstance().fine(MESSAGES.getString(Locale.getDefault(), messageKey, replacements));
    }

    public BadRequestException(String msg, Exception e){
        super(e);
        this.message = msg;
        Log.getInstance().fine(message);
    }
    
    @Override
    public Response getResponse(){
        // Escaping keeps message text, such as an echoed request value, from being read as markup;
        // a null message passes through as a null entity.
        return Response.status(status).entity(escapeHtml(message)).type("text/html").build();
        
    }

    /**
     * Replaces each of the five characters < > & " ' with its entity and copies the rest, so a<b &
     * "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    public String getLocalizedMessage(Locale locale) {
        if (messageKey != null) {
            return MESSAGES.getString(locale, messageKey, replacements);
        } else {
            return message;
        }
    }
    
    public String getExplanation(Locale locale) {
        if (messageKey != null) {
            // Looks up the key with ".explanation" appended, so key x.y reads x.y.explanation;
            // messages built without a key have no explanation and return null.
            return MESSAGES.getString(locale, messageKey + ".explanation", replacements);
        } else {
            return null;
        }
    }
    
    public String getResponse(Locale locale) {
        if (messageKey != null) {
            return MESSAGES.getString(locale, messageKey + ".response", replacements);
        } else {
            return null;
        }
    }
}
