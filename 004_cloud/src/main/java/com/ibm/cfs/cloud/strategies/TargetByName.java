package com.ibm.cfs.cloud.strategies;

import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

/**
 * Selects a target by its human-readable name (as present in the cloud).
 */
public class TargetByName implements TargetSelectionStrategy {

	private LocalizedMessages MESSAGES = Messages.getInstance();
	private String name;

	public TargetByName(String name) {
		// A null name is kept as given. selectTarget then throws NullPointerException for any
		// non-empty list.
		this.name = name;
	}

	@Override
	public DeploymentTarget selectTarget(List<DeploymentTarget> targets) {
		// sanity checks, no parameter may be null
		if (targets == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.deployment.target.list.null"));

		// search for a target with the matching name
		for (DeploymentTarget t : targets) {
			// must match the name, once you see it the first time return it.
			if (name.equals(t.getName())) {
				// The match is exact and case-sensitive. If names repeat, the first one in list
				// order is returned.
				return t;
			}
		}

		// An empty list, or no matching name, gives null.
		return null;
	}

	@Override
	public String toString() {
		return MESSAGES.getString("tostring.targetbyname", new Object[] {name});
	}
}
