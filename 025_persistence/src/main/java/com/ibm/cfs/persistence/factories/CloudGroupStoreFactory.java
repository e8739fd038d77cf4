/*
 * Supplies a CloudGroupStore through one method, keeping the implementation class out of the
 * caller's code.
 */
package com.ibm.cfs.persistence.factories;

import com.ibm.cfs.persistence.stores.CloudGroupStore;

public interface CloudGroupStoreFactory {

	public CloudGroupStore newCloudGroupStore();
}
