/*
 * Picks a deployment target by preferring the first target whose type name contains POOL. It falls
 * back to the first one containing HOST, and returns null when neither is present.
 */
package com.ibm.cfs.cloud.strategies;

import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

public class AnyPoolOrHost implements TargetSelectionStrategy {

	private LocalizedMessages MESSAGES = Messages.getInstance();
	
	@Override
	public DeploymentTarget selectTarget(List<DeploymentTarget> targets) {
		// sanity checks, no parameter may be null
		if (targets == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.deployment.target.list.null"));

		TargetSelectionStrategy pool = new AnyPool();
		TargetSelectionStrategy host = new AnyHost();
		
		// check for a pool
		DeploymentTarget target = pool.selectTarget(targets);
		// For example, with types [HOST, POOL] the POOL target wins even though the host comes
		// first in the list.
		if (target != null) {
			return target;
		} else {
			// none available, take a host
			return host.selectTarget(targets);
		}
	}

	
	
	@Override
	public String toString() {
		return MESSAGES.getString("tostring.anypoolorhost");
	}
}
