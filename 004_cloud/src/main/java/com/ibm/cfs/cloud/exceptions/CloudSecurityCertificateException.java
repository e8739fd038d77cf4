/*
 * Reports a certificate problem with a cloud. Because every constructor is varargs, a call with
 * only a bundle and key gets an empty argument array.
 */
package com.ibm.cfs.cloud.exceptions;

import com.ibm.cfs.util.nls.LocalizedMessages;

public class CloudSecurityCertificateException extends CloudException {
	private static final long serialVersionUID = 1L;

	public CloudSecurityCertificateException(Throwable e, LocalizedMessages messages, String messageKey,
			Object... replacementArgs) {
		super(e, messages, messageKey, replacementArgs);
	}

	public CloudSecurityCertificateException(LocalizedMessages messages, String messageKey, Object... replacementArgs) {
		super(messages, messageKey, replacementArgs);
	}
}
