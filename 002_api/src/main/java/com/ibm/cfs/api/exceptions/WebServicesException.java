/*
 * Reports a server-side failure as an HTML error page with a configurable HTTP status that
 * defaults to 500. The message comes from a wrapped exception, from literal text, or from a
 * message key resolved in the requested locale. That locale is stored so getResponse() can
 * localize its page headings when the reply is built. With a key, the key and its replacements are
 * kept so the localized getters can serve the text in other locales. Without a key, the literal
 * message is returned, and the explanation and response are null.
 */
package com.ibm.cfs.api.exceptions;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.Messages;
import com.ibm.cfs.util.nls.LocalizableDetailedException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class WebServicesException extends WebApplicationException implements LocalizableDetailedException {
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final long serialVersionUID = 1L;
    private String message = null;
    /**
     * Set by every constructor; getResponse() builds a new response from this field rather than
     * reusing any status given to the superclass.
     */
    protected Response.Status status;
    private Locale requestedLocale;
    private String messageKey;
    private Object[] replacements;

    public WebServicesException(Exception e, Locale locale){
        // The superclass gets the same 500 status that the field records below.
        super(e, Response.Status.INTERNAL_SERVER_ERROR);
        this.requestedLocale = locale;
        this.message = e.getMessage();
        status = Response.Status.INTERNAL_SERVER_ERROR;
        Log.getInstance().fine(message);
    }

    public WebServicesException(String msg, Exception e, Locale locale){
        super(e, Response.Status.INTERNAL_SERVER_ERROR);
        this.message = msg;
        this.requestedLocale = locale;
        status = Response.Status.INTERNAL_SERVER_ERROR;
        Log.getInstance().fine(message);
    }
    
    public WebServicesException(Locale locale, String messageKey) {
        // A null varargs array means no replacements, and the status defaults to 500.
        this(Response.Status.INTERNAL_SERVER_ERROR, locale, messageKey, null);
    }
    
    public WebServicesException(Locale locale, String messageKey, Object... replacements) {
        this(Response.Status.INTERNAL_SERVER_ERROR, locale, messageKey, replacements);
    }

    public WebServicesException(Response.Status s, Locale locale, String messageKey) {
        this(s, locale, messageKey, null);
    }

    public WebServicesException(Response.Status s, Locale locale, String messageKey, Object... replacements) {
        this.message = MESSAGES.getString(locale, messageKey, replacements);
        this.status = s;
        this.requestedLocale = locale;
        this.messageKey = messageKey;
        this.replacements = replacements;
        // Logged in the server's default locale, while the stored message uses the client's
        // locale.
        Log.getInstance().fine(MESSAGES.getString(Locale.getDefault(), messageKey, replacements));
    }
    
    /**
     * Unlike the other key-based constructors, this one keeps a cause for getResponse() and writes
     * no log line.
     */
    public WebServicesException(Throwable cause, Locale locale, String messageKey, Object... replacements) {
        super(cause);
        this.message = MESSAGES.getString(locale, messageKey, replacements);
        this.status = Response.Status.INTERNAL_SERVER_ERROR;
        this.requestedLocale = locale;
        this.messageKey = messageKey;
        this.replacements = replacements;
    }

    @Override
    public Response getResponse(){
        // All three headings are looked up in the locale captured at construction, not the server
        // default.
        String error = MESSAGES.getString(requestedLocale, "error.in.ws");
        String causedBy = MESSAGES.getString(requestedLocale, "caused.by");
        String stack = MESSAGES.getString(requestedLocale, "stack.trace");
        StringWriter writer = new StringWriter();
        // Only the message is escaped; the headings from the message bundle are inserted as they
        // are.
        writer.append("<p>"+error+"<p><p><blockquote>" + escapeHtml(message) + "</blockquote></p>");

        Throwable cause = getCause();
        // When a cause exists, its stack trace is written only to the log at fine level, and the
        // page gets the "caused by" and stack trace headings around the code element.
        if (cause != null) {
            writer.append("<p>"+causedBy+"</p><p><blockquote>"+stack+"</p><p><code>");
            StringWriter trace = new StringWriter();
            cause.printStackTrace(new PrintWriter(trace));
            Log.getInstance().fine(trace.toString());
            writer.append("</code></blockquote></p>");
        }
        return Response.status(status).entity(writer.toString()).type("text/html").build();
        
    }

    /**
     * Uses the same five-character escaping as BadRequestException, so 'x' becomes &#39;x&#39;.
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

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getLocalizedMessage(Locale locale) {
        if (messageKey != null) {
            return MESSAGES.getString(locale, messageKey, replacements);
        } else {
            return message;
        }
    }

    @Override
    public String getExplanation(Locale locale) {
        if (messageKey != null) {
            return MESSAGES.getString(locale, messageKey + ".explanation", replacements);
        } else {
            return null;
        }
    }

    @Override
    public String getResponse(Locale locale) {
        if (messageKey != null) {
            return MESSAGES.getString(locale, messageKey + ".response", replacements);
        } else {
            return null;
        }
    }
}
