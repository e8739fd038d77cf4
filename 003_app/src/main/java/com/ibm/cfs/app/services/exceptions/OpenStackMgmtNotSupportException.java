/*
 * A distinct exception type with no state of its own, so it can be caught separately; its four
 * constructors forward the message source, key, optional arguments and optional cause to the
 * superclass.
 */
package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class OpenStackMgmtNotSupportException extends LocalizableCompositeException {

	private static final long serialVersionUID = 1L;

	public OpenStackMgmtNotSupportException(LocalizedMessages pr, String key) {
		super(pr, key);
	}

	public OpenStackMgmtNotSupportException(LocalizedMessages pr, String key, Object... arguments) {
		super(pr, key, arguments);
	}

	public OpenStackMgmtNotSupportException(Throwable cause, LocalizedMessages pr, String key) {
		super(cause, pr, key);
	}

	/**
	 * The cause comes first, then the source, key and arguments, in the order the superclass
	 * receives them.
	 */
	public OpenStackMgmtNotSupportException(Throwable cause, LocalizedMessages pr, String key, Object... arguments) {
		super(cause, pr, key, arguments);
	}
}
