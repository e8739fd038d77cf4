package com.ibm.cfs.cloud.strategies;

import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

/**
 * Search a target by its ID.
 */
public class TargetByID implements TargetSelectionStrategy {

	private String id;
	private LocalizedMessages MESSAGES = Messages.getInstance();

	/**
	 * Constructs a new {@link TargetByID} strategy.
	 * 
	 * @param id
	 *            Target's unique ID
	 */
	public TargetByID(String id) {
		// A null id is kept as given. selectTarget then throws NullPointerException for any
		// non-empty list.
		this.id = id;
	}

	@Override
	public DeploymentTarget selectTarget(List<DeploymentTarget> targets) {
		// sanity checks, no parameter may be null
		if (targets == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.deployment.target.list.null"));

		// search for a target with the matching ID
		for (DeploymentTarget t : targets) {
			// the first target with a matching ID is returned
			if (id.equals(t.getId())) {
				// The match is exact and case-sensitive. If IDs repeat, the first one in list
				// order is returned.
				return t;
			}
		}

		// An empty list, or no matching ID, gives null.
		return null;
	}

	@Override
	public String toString() {
		return MESSAGES.getString("tostring.targetbyidt", new Object[] { id });
	}

}
