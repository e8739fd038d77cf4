/*
 * An image library exception carrying no extra state; its four constructors forward the message
 * source, key, optional format arguments and optional cause unchanged to the superclass.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class ImageLibraryException extends LocalizableCompositeException {
	
	private static final long serialVersionUID = 1L;

    public ImageLibraryException(LocalizedMessages pr, String key) {
        super(pr, key);
    }

    /**
     * Selected when arguments follow the key; a bare source and key bind to the two-argument
     * constructor instead.
     */
    public ImageLibraryException(LocalizedMessages pr, String key, Object... arguments) {
        super(pr, key, arguments);
    }

    public ImageLibraryException(Throwable cause, LocalizedMessages pr, String key) {
        super(cause, pr, key);
    }

    public ImageLibraryException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
        super(cause, pr, key, arguments);
    }
}
