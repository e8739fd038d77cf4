/*
 * Checks that an X.509 certificate is within its validity dates at the current time, then wraps it
 * in a ConfigLDAPCertResource. Only the date window is checked here.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.ConfigLDAPCertResource;
import com.ibm.cfs.core.resources.ConfigLDAPCert;
import com.ibm.cfs.util.io.ParserException;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

public class ConfigLDAPCertParser {

	public ConfigLDAPCertParser() {

	}

	public ConfigLDAPCertResource parse(X509Certificate cert) throws ParserException {

		try {
			// Uses the current time. An expired or not-yet-valid certificate raises a
			// ParserException that keeps the cause and passes the certificate as the message
			// argument.
			cert.checkValidity();
		} catch (CertificateExpiredException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.ldap.cert.file", cert);
		} catch (CertificateNotYetValidException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.ldap.cert.file", cert);
		}

		return new ConfigLDAPCertResource(new ConfigLDAPCert(cert));
	}

}
