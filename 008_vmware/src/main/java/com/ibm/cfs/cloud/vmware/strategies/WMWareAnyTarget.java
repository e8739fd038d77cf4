package com.ibm.cfs.cloud.vmware.strategies;

import com.ibm.cfs.cloud.strategies.AnyTarget;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategy;
import com.ibm.cfs.core.resources.DeploymentTarget;

import java.util.List;

/**
 * The strategy to select any target from the list of targets that supports both
 * a host OR a cluster.
 * 
 */
public class WMWareAnyTarget extends AnyTarget {

	/**
	 * Select a cluster from the deployment targets.
	 * 
	 * @param dts
	 *            the list of deployment targets
	 * @return the first cluster found, or <code>null</code> if there is none
	 */
	public DeploymentTarget selectOtherTarget(List<DeploymentTarget> dts) {
		// try and get a cluster
		TargetSelectionStrategy cluster = new AnyCluster();
		// A new AnyCluster is used per call. A null list therefore throws IllegalArgumentException
		// instead of returning null.
		return cluster.selectTarget(dts);
	}

}
