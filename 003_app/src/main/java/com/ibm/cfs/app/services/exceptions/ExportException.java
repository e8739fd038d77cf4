/*
 * An export failure exception that adds nothing beyond its superclass; its constructors pass the
 * message source, key, optional arguments and optional cause through untouched.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class ExportException extends LocalizableCompositeException {
	
	/**
	 * Changing this value breaks deserialization of previously serialized instances.
	 */
	private static final long serialVersionUID = 1L;

    public ExportException(LocalizedMessages pr, String key) {
        super(pr, key);
    }

    public ExportException(LocalizedMessages pr, String key, Object... arguments) {
        super(pr, key, arguments);
    }

    public ExportException(Throwable cause, LocalizedMessages pr, String key) {
        super(cause, pr, key);
    }

    public ExportException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
        super(cause, pr, key, arguments);
    }
}
