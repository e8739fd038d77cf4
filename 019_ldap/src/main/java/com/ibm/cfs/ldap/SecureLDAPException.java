/*
 * LDAPException subtype marking failures of the TLS setup in SecureLDAP.
 */
package com.ibm.cfs.ldap;

public class SecureLDAPException extends LDAPException {

	public SecureLDAPException(String msg) {
		super(msg);
	}
	
	public SecureLDAPException(String msg, Throwable throwable) {
		super(msg, throwable);
	}
}
