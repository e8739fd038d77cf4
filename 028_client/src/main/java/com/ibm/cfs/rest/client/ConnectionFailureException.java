/*
 * Unchecked error that RESTClient.validateResponse throws when a request produced no Response,
 * carrying the failure cause text.
 */
package com.ibm.cfs.rest.client;

public class ConnectionFailureException
        extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ConnectionFailureException(String msg) {
        super(msg);
    }

    public ConnectionFailureException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
