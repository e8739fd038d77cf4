/*
 * Supplies the OpenStack target selection strategy: each call builds a new OpenStackCloudTarget,
 * logs it at fine level and returns it.
 */
package com.ibm.cfs.cloud.openstack.strategies;

import com.ibm.cfs.cloud.openstack.internal.Log;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategy;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategyFactory;

public class OpenStackTargetSelectionStrategyFactory implements
		TargetSelectionStrategyFactory {

	@Override
	public TargetSelectionStrategy getStrategy( String strategyName) {
		// The strategy name is not used; the cloud target strategy is always returned.
		TargetSelectionStrategy strategy = new OpenStackCloudTarget();
		log(strategy);
		return strategy;
	}
	
	private static void log(TargetSelectionStrategy strategy) {
		// The strategy is appended through its toString, which OpenStackCloudTarget resolves to a
		// localized label.
		Log.getInstance().fine(new StringBuilder("Using deployment target selection strategy ").append(strategy).toString());
	}

}
