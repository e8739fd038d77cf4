package com.ibm.cfs.persistence.factories;

import com.ibm.cfs.persistence.stores.DeploymentStore;

/**
 * This interface implements factory pattern for DeploymentStore implementation
 *
 */
public interface DeploymentStoreFactory {

	/**
	 * Returns a new implementation of DeploymentStore for the specific implementation
	 */
	public DeploymentStore newDeploymentStore();

}
