/*
 * Exception raised while preparing a deployment. It extends LocalizableException, not the runtime
 * base behind CloudException. The shorter forms delegate a null argument array to the varargs
 * constructors.
 */
package com.ibm.cfs.cloud.exceptions;

import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class DeploymentPreparationException extends LocalizableException {
    private static final long serialVersionUID = 1L;

    public DeploymentPreparationException(Throwable e, LocalizedMessages messages, String messageKey) {
         this(e, messages, messageKey, (Object[])null);
     }

    public DeploymentPreparationException(Throwable e, LocalizedMessages messages, String messageKey, Object... replacementArgs) {
         super(e, messages, messageKey, replacementArgs);
     }

    public DeploymentPreparationException(LocalizedMessages messages, String messageKey) {
         this(messages, messageKey, (Object[])null);
     }

    public DeploymentPreparationException(LocalizedMessages messages, String messageKey, Object... replacementArgs) {
         super(messages, messageKey, replacementArgs);
     }
}
