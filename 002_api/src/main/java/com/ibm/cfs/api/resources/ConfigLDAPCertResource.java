/*
 * Wraps a ConfigLDAPCert to expose its X509 certificate; it has no id, so getId returns null.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.ConfigLDAPCert;

import java.security.cert.X509Certificate;

public class ConfigLDAPCertResource extends Resource<ConfigLDAPCert>{

	public ConfigLDAPCertResource(ConfigLDAPCert configLDAPCert) {
		super(configLDAPCert);
	}
	
	@Override
	public String getId() {
		return null;
	}

	public X509Certificate getLDAPCertFile() {
		return baseObject.getLDAPCertFile();
	}
}
