package com.ibm.cfs.cloud.strategies;

import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

/**
 * Selects any {@link DeploymentTarget}. Tries pools first, then hosts,
 * finally every other type of target.
 */
public abstract class AnyTarget implements TargetSelectionStrategy {
	/**
	 * Protected so subclasses can reuse the same messages.
	 */
	protected LocalizedMessages MESSAGES = Messages.getInstance();

	@Override
	public DeploymentTarget selectTarget(List<DeploymentTarget> targets) {
		// sanity checks, no parameter may be null
		if (targets == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.deployment.target.list.null"));

		TargetSelectionStrategy pool = new AnyPool();
		TargetSelectionStrategy host = new AnyHost();
		DeploymentTarget target = null;

		// The order matters: pools are tried first, then hosts, whatever their position in the
		// list.
		target = pool.selectTarget(targets);
		if (target != null) {
			return target;
		}

		target = host.selectTarget(targets);
		if (target != null) {
			return target;
		}

		// Only reached when the list has neither pool nor host. The subclass decides what to
		// return.
		return selectOtherTarget(targets);
	}

	/**
	 * Select another target than POOL or HOST. The strategy did not find any.
	 */
	public abstract DeploymentTarget selectOtherTarget(List<DeploymentTarget> targets);

	@Override
	public String toString() {
		return MESSAGES.getString("tostring.anytarget");
	}
}
