/*
 * Creates keypair services for the current deployment cloud and hands them both the cloud and the
 * manager it came from. The manager is a static field written by the instance setter, so all
 * instances share it and it must be set before the first request.
 */
package com.ibm.cfs.services.cloud.factories.impl.internal;

import com.ibm.cfs.app.services.KeypairServices;
import com.ibm.cfs.app.services.KeypairServicesFactory;
import com.ibm.cfs.app.services.exceptions.KeypairException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.services.cloud.impl.internal.KeypairServicesImpl;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Factory implementation that provides access to the keypairs api
 * of the deployment cloud.
 */
public class KeypairServicesFactoryImpl implements KeypairServicesFactory {
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private static CloudManager cloudManager;
	
	@Override
	public KeypairServices newKeypairServices(CFSContext context) throws KeypairException {
		
		// Get the deployment cloud from the cloud manager
		Cloud cloud = cloudManager.getDeploymentCloud();
		// A missing deployment cloud becomes a KeypairException whose message carries the product
		// short name, instead of a service built on null.
		if (cloud == null) {
			throw new KeypairException(MESSAGES, "exception.keypairs.no.cloud", 
					new Object[] {ProductInfo.getInstance().getShortname()});
		}
		
		return new KeypairServicesImpl(context, cloud, cloudManager);
	}
	
	/**
	 * Sets the CloudManager.
	 * 
	 * @param cloudManager
	 */
	public void setCloudManager(CloudManager cloudManager) {
		KeypairServicesFactoryImpl.cloudManager = cloudManager;
	}

}
