package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Represents an exception that results while manipulating a processor.
 * 
 */
public class ProcessorException extends LocalizableException {

	/**
	 * This extends LocalizableException rather than the composite base that the sibling service
	 * exceptions use.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create an exception with the specified message, which is based on some other throwable.
	 * 
	 * @param cause 
	 *            The throwable associated with this exception.
	 * @param pr
	 *            The message resources from which to obtain a message.
	 * @param key
	 *            The key for the desired message, contained in the given <code>LocalizedMessages</code> message resources.
	 */
	public ProcessorException(Throwable cause, LocalizedMessages pr, String key) {
	    // The cast passes a null arguments array rather than an array holding one null element. It
	    // also keeps the call a non-varargs call.
	    this(cause, pr, key, (Object[]) null);
	}
	
	/**
	 * Create an exception with the specified message and replacement objects, which is based on some other throwable.
	 * @param cause
	 *            The throwable associated with this exception.
	 * @param pr
	 *            The message resources from which to obtain a message.
	 * @param key
	 *            The key for the desired message, contained in the given <code>LocalizedMessages</code> message resources.
	 * @param arguments
	 *            Replacement objects to be used in the formatting of the message.
	 */
	public ProcessorException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
	    super(cause, pr, key, arguments);
	}

    /**
     * Create an exception with the specified message.
     * @param pr
     *                  The message resources from which to obtain a message.
     * @param key
     *                  The key for the desired message, contained in the given <code>LocalizedMessages</code> message resources.
     */
    public ProcessorException( LocalizedMessages pr, String key) {
        // The key-only form reaches the superclass with null arguments, not an empty array, for
        // the same reason as the cause-taking form.
        this(pr, key, (Object[]) null);
    }

    /**
     * Create an exception with the specified message and replacement objects.
     * @param pr
     *                  The message resources from which to obtain a message.
     * @param key
     *                  The key for the desired message, contained in the given <code>LocalizedMessages</code> message resources.
     * @param arguments
     *                  Replacement objects to be used in the formatting of the message.
     */
	public ProcessorException(LocalizedMessages pr, String key, Object... arguments) {
	    // The other constructors without a cause route through here.
	    super(pr, key, arguments);
	}
}
