package com.ibm.cfs.persistence.factories;

import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.persistence.stores.UserStore;

/**
 * This interface implements factory pattern for UserStore implementation
 *
 */
public interface UserStoreFactory {

	/**
	 * Returns a new implementation of UserStore for the specific implementation
	 */
	public UserStore newUserStore();
	
	/**
	 * Returns a combined implementation of UserStore for 
	 * the specific implementation. The combined UserStore 
	 * implementation includes functions of both cloud config 
	 * UserStore and user database UserStore.
	 */
	public UserStore newCombinedUserStore(CloudAccessService cloudAccessService);

}
