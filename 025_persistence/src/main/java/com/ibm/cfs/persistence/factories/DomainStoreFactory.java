package com.ibm.cfs.persistence.factories;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.persistence.stores.DomainStore;

/**
 * This interface implements factory pattern for DomainStore implementation
 */
public interface DomainStoreFactory {

	/**
	 * Returns a new implementation of DomainStore for the specific implementation
	 */
	public DomainStore newDomainStore();
	
	/**
	 * Returns a combined implementation of DomainStore for 
	 * the specific implementation. The combined DomainStore 
	 * implementation includes functions of both cloud config 
	 * DomainStore and user database DomainStore.
	 */
	public DomainStore newCombinedDomainStore(Cloud cloud);
}
