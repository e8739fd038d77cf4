package com.ibm.cfs.core.resources.requests;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.util.nls.Localizable;

import java.util.Locale;

/**
 * State of a request.
 * <ul>
 * <li>PENDING - The request is pending and can be approved/withdrawn/rejected
 * <li>APPROVED - The request has been approved
 * <li>WITHDRAWN - The request has been withdrawn by the requestor
 * <li>REJECTED - The request has been rejected by an administrator
 * </ul>
 */
public enum State implements Localizable {
	/** Pending request */
	PENDING,
	/** Approved request */
	APPROVED,
	/** Rejected request */
	REJECTED,
	/** Withdrawn request */
	WITHDRAWN;

	@Override
	public String toString() {
		return this.toLocalizedString(null);
	}

	public String toLocalizedString(Locale locale) {
		// The text is localized and looked up under keys such as "State.APPROVED"; compare states
		// with the constants or name(), not with this string.
		String key = this.getClass().getSimpleName() + "." + this.name();
		return Messages.getInstance().getString(locale, key);
	}
}
