package com.ibm.cfs.cloud.strategies;

import com.ibm.cfs.core.resources.DeploymentTarget;

import java.util.List;

/**
 * Chooses one target from a list of candidates. The string constants name the available
 * strategies. The implementations here throw IllegalArgumentException for a null list and return
 * null when nothing fits.
 */
public interface TargetSelectionStrategy {
	/**
	 * Identifies the target via its ID.
	 */
	public static final String BY_ID = "byID";

	/**
	 * Identifies the target via its human readable name.
	 */
	public static final String BY_NAME = "byName";

	/**
	 * Tries to find a compute host cloud target.
	 */
	public static final String ANY_HOST = "anyHost";

	/**
	 * Tries to find a compute pool cloud target.
	 */
	public static final String ANY_POOL = "anyPool";

	/**
	 * Tries to find a compute pool, if that fails it looks for a compute host.
	 */
	public static final String ANY_POOL_OR_HOST = "anyPoolOrHost";

	/**
	 * Tries to find any suitable target. Might be pool, host or some other
	 * type like a vCenter cluster.
	 */
	public static final String ANY_TARGET = "anyTarget";

	/**
	 * Select a deployment target based on the strategy. Returns null if no
	 * suitable DepTarget was found.
	 * 
	 * @param targets
	 *            List of suitable targets.
	 * @return The selected target or null.
	 */
	public DeploymentTarget selectTarget(List<DeploymentTarget> targets);
}
