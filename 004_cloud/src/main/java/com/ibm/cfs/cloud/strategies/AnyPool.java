package com.ibm.cfs.cloud.strategies;

import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

/**
 * Picks the first target whose type name contains "POOL". The test is a case-sensitive substring
 * match.
 */
public class AnyPool implements TargetSelectionStrategy {

	private LocalizedMessages MESSAGES = Messages.getInstance();
	
	@Override
	public DeploymentTarget selectTarget(List<DeploymentTarget> targets) {
		// sanity checks, no parameter may be null
		if (targets == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.deployment.target.list.null"));

		// get pool types
		for (DeploymentTarget t : targets) {
			// must contain "POOL", once you see it the first time return it.
			if (t.getType().typeName().contains("POOL")) {
				return t;
			} 
		}

		// An empty list, or one with no pool, gives null.
		return null;
	}

	@Override
	public String toString() {
		return MESSAGES.getString("tostring.anypool");
	}
}
