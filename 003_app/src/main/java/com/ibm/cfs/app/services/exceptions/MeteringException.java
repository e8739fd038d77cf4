package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Represents an exception that results while manipulating a metered resource.
 * 
 */
public class MeteringException extends LocalizableCompositeException {

	/**
	 * The serial version is a fixed nonzero value. Changing it makes earlier serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 5012678644414659125L;

	/**
	 * Create an exception with the specified message and replacement objects.
	 * 
	 * @param messages
	 *            The message resources from which to obtain a message.
	 * @param key
	 *            The key for the desired message, contained in the given <code>LocalizedMessages</code> message resources.
	 * @param replacements
	 *            Replacement objects to be used in the formatting of the message.
	 */
	public MeteringException(LocalizedMessages messages, String key, Object... replacements) {
		// A call with only messages and key does not reach this constructor. Java picks the
		// two-argument overload because it prefers non-varargs methods.
		super(messages, key, replacements);
	}

	/**
	 * Create an exception with the specified message.
	 * 
	 * @param messages
	 *            The message resources from which to obtain a message.
	 * @param key
	 *            The key for the desired message, contained in the given <code>LocalizedMessages</code> message resources.
	 *            
	 */
	public MeteringException(LocalizedMessages messages, String key) {
	    // No replacement arguments are passed, so the message must need no placeholders.
	    super(messages, key);
	}

	/**
	 * Create an exception with the specified message, which is based on some other throwable, along with replacement objects.
	 * 
	 * @param cause 
	 *            The throwable associated with this exception.
	 * @param messages
	 *            The message resources from which to obtain a message.
	 * @param key
	 *            The key for the desired message, contained in the given <code>LocalizedMessages</code> message resources.
	 * @param replacements
	 *            Replacement objects to be used in the formatting of the message.
	 */
	public MeteringException(Throwable cause, LocalizedMessages messages, String key, Object... replacements) {
	    // The cause goes first, so an overload with a cause is never confused with one whose first
	    // replacement is a Throwable.
	    super(cause, messages, key, replacements);
	}

	/**
	 * Create an exception with the specified message, which is based on some other throwable.
	 * 
	 * @param cause
	 *            The throwable associated with this exception.
	 * @param messages
	 *            The message resources from which to obtain a message.
	 * @param key
	 *            The key for the desired message, contained in the given <code>LocalizedMessages</code> message resources.
	 * 
	 */
	public MeteringException(Throwable cause, LocalizedMessages messages, String key) {
	    super(cause, messages, key);
	}
}
