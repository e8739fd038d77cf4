package com.ibm.cfs.email;

import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;
import java.util.logging.Logger;

/**
 * Subclass of RuntimeException that indicates the email that was requested to send was possibly
 * not delivered due to an internal problem. Since the messages are expected to delivered,
 * a caller that reached here may want to get an admin's
 * attention via another means like immediately throwing an exception.
 *
 */
public class EmailFailureException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private LocalizedMessages messages;
    private String messageKey;
    private Object[] replacements;

    public EmailFailureException(String msg) {
        super(msg);
    }

    public EmailFailureException(String msg, Throwable t) {
        super(msg, t);
    }
    
    public EmailFailureException(LocalizedMessages messages, String messageKey) {
        // The cast passes a null array, meaning no replacements, rather than an array holding one
        // null element.
        this(messages, messageKey, (Object []) null);
    }
    
    /**
     * No message goes to super, so getMessage() returns null for these instances; the text is
     * available only through getLocalizedMessage(Locale).
     */
    public EmailFailureException(LocalizedMessages messages, String messageKey, Object... replacements) {
        String adminMessage = messages.getString( Locale.getDefault(), messageKey, replacements);
        Logger.getAnonymousLogger().fine( getClass().getSimpleName() + " - " + adminMessage);
        
        this.messages = messages;
        this.messageKey = messageKey;
        this.replacements = replacements;
    }
    
    /** Get an exceptions message in the specified locale. */
    public String getLocalizedMessage(Locale locale) {
        // Needs an instance built with a LocalizedMessages; the plain-message constructors leave
        // messages null.
        return messages.getString( locale, messageKey, replacements);
    }
}
