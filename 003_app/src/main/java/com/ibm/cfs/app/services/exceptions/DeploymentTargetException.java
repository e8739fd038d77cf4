/*
 * An exception for deployment target failures; its four constructors cover each mix of optional
 * cause and optional format arguments, forwarding all of them unchanged to the superclass.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class DeploymentTargetException extends LocalizableCompositeException {
	
	private static final long serialVersionUID = 1L;

    public DeploymentTargetException(LocalizedMessages pr, String key) {
        super(pr, key);
    }

    public DeploymentTargetException(LocalizedMessages pr, String key, Object... arguments) {
        super(pr, key, arguments);
    }

    public DeploymentTargetException(Throwable cause, LocalizedMessages pr, String key) {
        super(cause, pr, key);
    }

    /**
     * The cause comes first, then the message source, key and arguments, in the same order the
     * superclass call receives them.
     */
    public DeploymentTargetException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
        super(cause, pr, key, arguments);
    }
}
