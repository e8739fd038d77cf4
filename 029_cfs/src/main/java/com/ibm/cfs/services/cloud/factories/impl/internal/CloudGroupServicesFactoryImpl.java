/*
 * Keeps a CloudGroupStoreFactory in a static field, set through an instance setter, and exposes
 * newCloudGroupStore statically so callers can get stores without holding a factory instance.
 */
package com.ibm.cfs.services.cloud.factories.impl.internal;

import com.ibm.cfs.app.services.CloudGroupServices;
import com.ibm.cfs.app.services.CloudGroupServicesFactory;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.persistence.factories.CloudGroupStoreFactory;
import com.ibm.cfs.persistence.stores.CloudGroupStore;

public class CloudGroupServicesFactoryImpl implements CloudGroupServicesFactory {

	private static CloudGroupStoreFactory cloudGroupStoreFactory;

	@Override
	public CloudGroupServices newCloudGroupServices(CFSContext context) {
		return null;
	}

	public void setCloudGroupStoreFactory(
			CloudGroupStoreFactory cgServicesFactory) {
		CloudGroupServicesFactoryImpl.cloudGroupStoreFactory = cgServicesFactory;
	}

	/**
	 * Throws NullPointerException if no store factory has been set yet.
	 */
	public static CloudGroupStore newCloudGroupStore() {
		return cloudGroupStoreFactory.newCloudGroupStore();
	}
}
