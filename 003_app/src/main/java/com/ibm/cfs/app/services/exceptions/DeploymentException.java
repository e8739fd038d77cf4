/*
 * A deployment failure exception that adds no fields or methods; every constructor passes its
 * message source, key, optional arguments and optional cause to the superclass unchanged.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class DeploymentException extends LocalizableCompositeException {
	
	/**
	 * Changing this value makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

    public DeploymentException(LocalizedMessages pr, String key) {
        super(pr, key);
    }

    public DeploymentException(LocalizedMessages pr, String key, Object... arguments) {
        super(pr, key, arguments);
    }

    public DeploymentException(Throwable cause, LocalizedMessages pr, String key) {
        super(cause, pr, key);
    }

    public DeploymentException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
        super(cause, pr, key, arguments);
    }
}
