/*
 * Checked base exception for REST client errors, with a message and an optional cause.
 */
package com.ibm.cfs.rest.client;

public class RESTClientException extends Exception {
    private static final long serialVersionUID = 1L;

    public RESTClientException(String msg) {
        super(msg);
    }

    public RESTClientException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
