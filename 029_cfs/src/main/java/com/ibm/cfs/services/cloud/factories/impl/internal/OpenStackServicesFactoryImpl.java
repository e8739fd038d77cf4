/*
 * Creates OpenStack services from a cloud manager and a request processor manager, both static
 * fields written by instance setters and shared by every instance.
 */
package com.ibm.cfs.services.cloud.factories.impl.internal;

import com.ibm.cfs.app.services.OpenStackServices;
import com.ibm.cfs.app.services.OpenStackServicesFactory;
import com.ibm.cfs.app.services.exceptions.OpenStackException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.services.cloud.impl.internal.OpenStackServicesImpl;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.cloud.processors.request.RequestProcessorManager;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class OpenStackServicesFactoryImpl implements OpenStackServicesFactory {
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private static CloudManager cloudManager;

	/**
	 * Passed to each new service without a null check, so services created before its setter runs
	 * receive null.
	 */
	private static RequestProcessorManager processorManager;

	/**
	 * Sets the CloudManager.
	 * 
	 * @param cloudManager
	 */
	public void setCloudManager(CloudManager cloudManager) {
		OpenStackServicesFactoryImpl.cloudManager = cloudManager;
	}

	/**
	 * Sets the manager of the request processors that the services run before forwarding.
	 * 
	 * @param processorManager
	 */
	public void setRequestProcessorManager(RequestProcessorManager processorManager) {
		OpenStackServicesFactoryImpl.processorManager = processorManager;
	}


	@Override
	public OpenStackServices newOpenStackServices(CFSContext context)
			throws OpenStackException {

		// Get the deployment cloud from the cloud manager
		Cloud cloud = cloudManager.getDeploymentCloud();
		// The deployment cloud is looked up only as a precondition: creation fails with an
		// OpenStackException naming the product when none is set, while the services themselves
		// receive the manager and context, not the cloud.
		if (cloud == null) {
			throw new OpenStackException(MESSAGES, "exception.no.cloud", 
					new Object[] {ProductInfo.getInstance().getShortname()});
		}

		return new OpenStackServicesImpl(cloudManager, processorManager, context);
	}

}
