/*
 * Localizable exception that AbstractParser and AbstractListParser throw when an entity cannot be
 * read as JSON or the subclass parsing fails; each constructor passes its arguments straight to
 * LocalizableException.
 */
package com.ibm.cfs.rest.client.io;

import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class ParserException extends LocalizableException {

	private static final long serialVersionUID = 1L;

	public ParserException(LocalizedMessages messages, String messageKey) {
		super(messages, messageKey);
	}

	public ParserException(LocalizedMessages messages, String messageKey, Object... replacements) {
		super(messages, messageKey, replacements);
	}

	public ParserException(Throwable cause, LocalizedMessages messages, String messageKey) {
		super(cause, messages, messageKey);
	}

	/**
	 * Form used by the parsers: the JSONException as cause plus a message key and its fill-in
	 * values.
	 */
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
