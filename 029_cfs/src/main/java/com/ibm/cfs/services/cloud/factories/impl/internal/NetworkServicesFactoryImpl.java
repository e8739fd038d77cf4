/*
 * Creates network services for the current deployment cloud, using a cloud manager kept in a
 * static field that the instance setter writes and every instance shares; the setter must run
 * before services are requested.
 */
package com.ibm.cfs.services.cloud.factories.impl.internal;

import com.ibm.cfs.app.services.NetworkServices;
import com.ibm.cfs.app.services.NetworkServicesFactory;
import com.ibm.cfs.app.services.exceptions.NetworkException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.services.cloud.impl.internal.NetworkServicesImpl;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Implementation of the NetworkServicesFactory
 */
public class NetworkServicesFactoryImpl implements NetworkServicesFactory {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private static CloudManager cloudManager;
	
	@Override // NetworkServicesFactory
	public NetworkServices newNetworkServices(CFSContext context)
			throws NetworkException {
		
		// Get the deployment cloud from the cloud manager
		Cloud cloud = cloudManager.getDeploymentCloud();
		// No deployment cloud means no service: a NetworkException is thrown with the product
		// short name as its message argument. The manager is asked on every call, so a cloud
		// configured later is picked up.
		if (cloud == null) {
			throw new NetworkException(MESSAGES, "exception.networks.no.cloud", 
					new Object[] {ProductInfo.getInstance().getShortname()});
		}

		return new NetworkServicesImpl(context, cloud);
	}

	/**
	 * Sets the CloudManager.
	 * 
	 * @param cloudManager
	 */
	public void setCloudManager(CloudManager cloudManager) {
		NetworkServicesFactoryImpl.cloudManager = cloudManager;
	}
}
