/*
 * A project exception with no state of its own; each constructor passes its message source, key,
 * optional format arguments and optional cause unchanged to the superclass.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class ProjectException extends LocalizableCompositeException {
	
	/**
	 * Changing this value makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

    public ProjectException(LocalizedMessages pr, String key) {
        super(pr, key);
    }

    public ProjectException(LocalizedMessages pr, String key, Object... arguments) {
        super(pr, key, arguments);
    }

    public ProjectException(Throwable cause, LocalizedMessages pr, String key) {
        super(cause, pr, key);
    }

    public ProjectException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
        super(cause, pr, key, arguments);
    }
}
