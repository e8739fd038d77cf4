/*
 * Reports an invalid configuration for a named cloud. Every constructor uses the same message key
 * with two arguments: the cloud name and the error text. The constructors differ only in whether
 * an error text and a cause are supplied. When no error text is given, a shared constant fills the
 * second argument, so the message always receives both.
 */
package com.ibm.cfs.cloud.exceptions;

import com.ibm.cfs.cloud.internal.Messages;

public class CloudConfigurationException extends CloudException {
    private static final long serialVersionUID = 1L;
    
    private static final String NO_ERROR_MESSAGE = "";
    
    public CloudConfigurationException(String cloudName) {
        super(Messages.getInstance(), 
            "exception.cloud.configuration.invalid", 
            cloudName,
            NO_ERROR_MESSAGE);
    }

    public CloudConfigurationException(String cloudName, String errorMessage) {
        super(Messages.getInstance(), 
            "exception.cloud.configuration.invalid", 
            cloudName,
            errorMessage);
    }
    
    public CloudConfigurationException(String cloudName, Throwable e) {
        super(e, 
            Messages.getInstance(), 
            "exception.cloud.configuration.invalid", 
            cloudName,
            NO_ERROR_MESSAGE);
    }

    public CloudConfigurationException(String cloudName, String errorMessage, Throwable e) {
        super(e, 
            Messages.getInstance(), 
            "exception.cloud.configuration.invalid", 
            cloudName,
            errorMessage);
    }

}
