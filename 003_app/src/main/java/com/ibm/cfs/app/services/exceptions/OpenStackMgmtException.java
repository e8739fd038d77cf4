/*
 * An exception for OpenStack management failures; it has no fields or overrides and relays all
 * constructor arguments to the superclass unchanged.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class OpenStackMgmtException extends LocalizableCompositeException {

	private static final long serialVersionUID = 1L;

	public OpenStackMgmtException(LocalizedMessages pr, String key) {
		super(pr, key);
	}

	/**
	 * A two-argument call binds to the constructor above rather than to this varargs form.
	 */
	public OpenStackMgmtException(LocalizedMessages pr, String key, Object... arguments) {
		super(pr, key, arguments);
	}

	public OpenStackMgmtException(Throwable cause, LocalizedMessages pr, String key) {
		super(cause, pr, key);
	}

	public OpenStackMgmtException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
		super(cause, pr, key, arguments);
	}
}
