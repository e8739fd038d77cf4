/*
 * Checked exception base that stores a message catalog, key and format arguments and resolves its
 * texts per locale on demand: the key gives the message, while key.explanation and key.response
 * give the two detail texts. Catalog-based constructors log the default-locale message at FINE,
 * prefixed with the shared exception prefix and the runtime class name. The plain-string
 * constructors store no catalog, and getLocalizedMessage() then falls back to Throwable's own
 * message.
 */
package com.ibm.cfs.util.nls;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An exception which supports detailed (explanation and response) messages.
 */
public class LocalizableException extends Exception implements LocalizableDetailedException {
	private static final long serialVersionUID = 1L;
	protected LocalizedMessages messages;
	protected String messageKey;
	/**
	 * May be null; lookups then format with no arguments.
	 */
	protected Object[] replacements;
	
	public LocalizableException(Throwable cause, LocalizedMessages messages, String messageKey) {
		this(cause, messages, messageKey, (Object[])null);
	}

	public LocalizableException(Throwable cause, LocalizedMessages messages, String messageKey, Object... replacements) {
		super(cause);
		// The message is formatted only when FINE is enabled, sparing the bundle lookup otherwise;
		// getClass() yields the runtime subclass, for example EncryptionException.
		if (Logger.getAnonymousLogger().isLoggable(Level.FINE)) {
			String adminMessage = messages.getString(Locale.getDefault(), messageKey, replacements);
			Logger.getAnonymousLogger().fine(CommonMessages.EXCEPTION_PREFIX + getClass().getSimpleName() + " - " + adminMessage);
		}
		this.messages = messages;
		this.messageKey = messageKey;
		this.replacements = replacements;
	}
	
	public LocalizableException(LocalizedMessages messages, String messageKey) {
		this(messages, messageKey, (Object[])null);
	}

	public LocalizableException(LocalizedMessages messages, String messageKey, Object... replacements) {
		if (Logger.getAnonymousLogger().isLoggable(Level.FINE)) {
			String adminMessage = messages.getString(Locale.getDefault(), messageKey, replacements);
			Logger.getAnonymousLogger().fine(CommonMessages.EXCEPTION_PREFIX + getClass().getSimpleName() + " - " + adminMessage);
		}
		this.messages = messages;
		this.messageKey = messageKey;
		this.replacements = replacements;
	}

    public LocalizableException(String message, Throwable cause) {
        super(message, cause);
    }

    public LocalizableException(String message) {
        super(message);
    }

	/**
     * Returns the localized message
     * @param locale
     */
    public String getLocalizedMessage(Locale locale) {
        return messages.getString(locale, messageKey, replacements);
    }

	/**
	 * @see java.lang.Throwable#getLocalizedMessage()
	 */
	public String getLocalizedMessage() {
		// A null catalog means a plain-string constructor was used, so Throwable's stored text is
		// returned.
		if (messages == null) {
			return super.getLocalizedMessage();
		}
		return getLocalizedMessage(Locale.getDefault());
	}

	/**
     * Return the message and the wrapped cause message.
     * @param locale
     */
    public String getDetailedMessage(Locale locale) {
    	String message = getLocalizedMessage(locale);

    	Throwable cause = getCause();
    	if (cause == null) {
    		return message;
    	}

    	String detailedMessage = null;
		try {
	    	// Reflection lets any cause with a getLocalizedMessage(Locale) method localize, not
	    	// just this hierarchy; a cause without it throws NoSuchMethodException, and the catch
	    	// falls back to getMessage().
	    	Method method = cause.getClass().getMethod("getLocalizedMessage", Locale.class);
			detailedMessage = (String)method.invoke(cause, locale);
    	} catch (Exception e) {
    		detailedMessage = cause.getMessage();
    	}
	    // Example: message Failed and cause text bad key give Failed:bad key; a null cause text
	    // leaves the message unchanged.
	    if (detailedMessage != null) {
	    	message += ":" + detailedMessage;
	    }
		
	    return message;
    }

    /**
     * Return the explanation
     * @param locale
     */
	public String getExplanation(Locale locale) {
    	return messages.getString(locale, (messageKey + LocalizedMessages.CFS_EXPLANATION_SUFFIX), replacements);
	}
	
	/**
	 * Return the explanation for the default locale
	 */
	public String getExplanation() {
		return getExplanation(Locale.getDefault());
	}

    /**
     * Return the response
     * @param locale
     */
	public String getResponse(Locale locale) {
    	return messages.getString(locale, (messageKey + LocalizedMessages.CFS_RESPONSE_SUFFIX), replacements);
	}
	
	/**
	 * Return the response for the default locale
	 */
	public String getResponse() {
		return getResponse(Locale.getDefault());
	}
}
