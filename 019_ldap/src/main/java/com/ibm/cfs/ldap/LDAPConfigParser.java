/*
 * Declares a contract that reads an LDAP configuration from a file or stream and returns an
 * ordered list of bind steps.
 */
package com.ibm.cfs.ldap;

import java.io.File;
import java.io.InputStream;

public abstract class LDAPConfigParser {

	public abstract LDAPConfig parse(File file) throws LDAPException;

	/**
	 * Implementations may signal an unreadable or invalid stream by throwing LDAPException.
	 */
	public abstract LDAPConfig parse(InputStream stream) throws LDAPException;

}
