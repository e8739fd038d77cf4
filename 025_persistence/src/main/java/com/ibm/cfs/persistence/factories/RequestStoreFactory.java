package com.ibm.cfs.persistence.factories;

import com.ibm.cfs.persistence.stores.RequestStore;

/**
 * This interface implements factory pattern for RequestStore implementation
 *
 */
public interface RequestStoreFactory {

	/**
	 * Returns a new implementation of RequestStore for the specific implementation
	 */
	public RequestStore newRequestStore();

}
