package com.ibm.cfs.services.requests;

import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.User;

/**
 * An internal CFSContext variant to hold both the requestor and the approver whilst executing
 * actions where approval is required
 */
public final class CFSApproverContext extends CFSContext {
	
	private User approver;
	
	public CFSApproverContext(CFSContext requestorContext, User approver) {
		// The requestor's user and locale become this context's own; the approver is held
		// separately.
		super(requestorContext.getUser(), requestorContext.getLocale());
		this.approver = approver;
	}
	
	public User getApprover() {
		return approver;
	}

}
