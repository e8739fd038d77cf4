/*
 * Checked exception for Parser failures. The catalog-based constructors resolve a message key
 * through LocalizedMessages, while the last two take literal text and store no catalog, so
 * getLocalizedMessage() then returns that plain text.
 */
package com.ibm.cfs.util.io;

import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class ParserException extends LocalizableException {
	private static final long serialVersionUID = 1L;
 
	public ParserException(LocalizedMessages messages, String messageKey) {
		super(messages,messageKey);
	}

	public ParserException(LocalizedMessages messages, String messageKey, Object... replacements) {
		super(messages, messageKey, replacements);
	}

	public ParserException(Throwable cause, LocalizedMessages messages, String messageKey) {
		super(cause, messages, messageKey);
	}

	public ParserException(Throwable cause, LocalizedMessages messages, String messageKey, Object... replacements) {
		super(cause, messages, messageKey, replacements);
	}
    
    public ParserException(String message, Throwable cause) {
    	super(message, cause);
	}

	public ParserException(String message) {
		super(message);
	}
}
