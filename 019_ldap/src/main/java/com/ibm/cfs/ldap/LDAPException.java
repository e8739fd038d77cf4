package com.ibm.cfs.ldap;

/**
 * Defines a basic LDAP Exception
 */
public class LDAPException extends Exception {

    private static final long serialVersionUID = 1L;

	/**
	 * Constructor for simple LDAPException
	 * 
	 * @param msg - the error message to use.
	 */
    public LDAPException(String msg) {
        super(msg);
    }

    /**
     * Keeps the cause for stack traces; the parser shown uses only the message form.
     */
    public LDAPException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
