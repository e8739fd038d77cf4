/*
 * Wraps one X509 certificate for LDAP configuration and returns it unchanged through its getter.
 */
package com.ibm.cfs.core.resources;

import java.security.cert.X509Certificate;

public class ConfigLDAPCert {

	private X509Certificate cert;
	
	public ConfigLDAPCert(X509Certificate cert) {
		this.cert = cert;
	}

	public X509Certificate getLDAPCertFile() {
		return cert;
	}
	
}
