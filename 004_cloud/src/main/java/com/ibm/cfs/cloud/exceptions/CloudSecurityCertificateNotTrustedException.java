/*
 * A CloudException subtype for an untrusted security certificate; both constructors pass their
 * arguments unchanged to CloudException.
 */
package com.ibm.cfs.cloud.exceptions;

import com.ibm.cfs.util.nls.LocalizedMessages;

public class CloudSecurityCertificateNotTrustedException extends CloudException {

	/**
	 * This variant also records the causing Throwable e.
	 */
	public CloudSecurityCertificateNotTrustedException(Throwable e, LocalizedMessages messages, String errorDesc, Object... args) {
		super(e, messages, errorDesc, args);
	}

	public CloudSecurityCertificateNotTrustedException(LocalizedMessages messages, String errorDesc, Object... args) {
		super(messages, errorDesc, args);
	}

}
