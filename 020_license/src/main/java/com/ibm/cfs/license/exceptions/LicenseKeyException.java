/*
 * Root of the license key errors, adding no state or behaviour of its own: each constructor passes
 * its arguments unchanged to LocalizableCompositeException, either a plain message and cause or a
 * message catalog with a key and optional replacements.
 */
package com.ibm.cfs.license.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * <p>
 * Root exception for license key errors.
 * </p>
 * 
 * @See {@link LocalizableCompositeException} for details.
 * 
 */
public class LicenseKeyException extends LocalizableCompositeException {

	private static final long serialVersionUID = 1L;

	public LicenseKeyException(String message, Throwable cause) {
		super(message, cause);
	}

	public LicenseKeyException(LocalizedMessages messages, String messageKey) {
		super(messages, messageKey);
	}

	/**
	 * Use this form when the catalog entry has placeholders; the replacements fill them in order.
	 */
	public LicenseKeyException(LocalizedMessages messages, String messageKey,
			Object... replacements) {
		super(messages, messageKey, replacements);
	}

	public LicenseKeyException(Throwable cause, LocalizedMessages messages,
			String messageKey) {
		super(cause, messages, messageKey);
	}

	public LicenseKeyException(Throwable cause, LocalizedMessages messages,
			String messageKey, Object... replacements) {
		super(cause, messages, messageKey, replacements);
	}
}
