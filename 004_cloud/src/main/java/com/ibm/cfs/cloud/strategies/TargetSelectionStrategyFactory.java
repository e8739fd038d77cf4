/*
 * Looks up a target selection strategy by name; implementations decide which names they accept.
 */
package com.ibm.cfs.cloud.strategies;

public interface TargetSelectionStrategyFactory {
	public TargetSelectionStrategy getStrategy(String name);
}
