package com.ibm.cfs.persistence.factories;

import com.ibm.cfs.persistence.stores.ExpirationPolicyStore;

/**
 * This interface implements factory pattern for ExpirationPolicyStore implementation
 *
 */
public interface ExpirationPolicyStoreFactory {

	/**
	 * Returns a new implementation of ExpirationPolicyStore for the specific implementation
	 */
	public ExpirationPolicyStore newExpirationPolicyStore();

}
