package com.ibm.cfs.persistence.factories;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.persistence.stores.ProjectStore;

/**
 * This interface implements factory pattern for ProjectStore implementation
 *
 */
public interface ProjectStoreFactory {

	/**
	 * Returns a new implementation of ProjectStore for the specific implementation
	 */
	public ProjectStore newProjectStore();
	
	/**
	 * Returns a combined implementation of ProjectStore for 
	 * the specific implementation. The combined ProjectStore 
	 * implementation includes functions of both cloud config 
	 * ProjectStore and user database ProjectStore.
	 */
	public ProjectStore newCombinedProjectStore(Cloud cloud);
}
