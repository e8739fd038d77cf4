/*
 * Creates OpenStack management services from the deployment cloud and an image library service
 * built for that same cloud by a separately injected image library factory. Both collaborators are
 * static fields written by instance setters and shared across instances.
 */
package com.ibm.cfs.services.cloud.factories.impl.internal;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.ImageLibraryServicesFactory;
import com.ibm.cfs.app.services.OpenStackMgmtServices;
import com.ibm.cfs.app.services.OpenStackMgmtServicesFactory;
import com.ibm.cfs.app.services.exceptions.OpenStackMgmtException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.services.cloud.impl.internal.OpenStackMgmtServicesImpl;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class OpenStackMgmtServicesFactoryImpl implements OpenStackMgmtServicesFactory {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private static CloudManager cloudManager;
	private static ImageLibraryServicesFactory imageLibraryServicesFactory;
	
	/**
	 * Sets the CloudManager.
	 * 
	 * @param cloudManager
	 */
	public void setCloudManager(CloudManager cloudManager) {
		OpenStackMgmtServicesFactoryImpl.cloudManager = cloudManager;
	}
	
	/**
	 * Sets the ImageLibraryServicesFactory.
	 * 
	 * @param factory
	 */
	public void setImageLibraryServicesFactory(ImageLibraryServicesFactory factory) {
		OpenStackMgmtServicesFactoryImpl.imageLibraryServicesFactory = factory;
	}

	@Override
	public OpenStackMgmtServices newOpenStackMgmtServices(CFSContext context)
			throws OpenStackMgmtException {
		
		ImageLibraryServices imageLibrary = null;
		
		// Get the deployment cloud from the cloud manager
		Cloud cloud = cloudManager.getDeploymentCloud();
		// The cloud check comes first, so with no deployment cloud the image library factory is
		// never consulted.
		if (cloud == null) {
			throw new OpenStackMgmtException(MESSAGES, "exception.no.cloud", 
					new Object[] {ProductInfo.getInstance().getShortname()});
		}
		
		// The image library is always built with processors enabled; when no image library factory
		// has been injected, creation fails with an OpenStackMgmtException instead of returning a
		// service without one.
		if (imageLibraryServicesFactory != null)
			imageLibrary = imageLibraryServicesFactory.newImageLibraryServices(context, cloud, true);
		else
			throw new OpenStackMgmtException(MESSAGES, "error.image.services.null"); //$NON-NLS-1$

		// The management services receive the manager itself, not the cloud; the cloud reaches
		// them only through the image library.
		return new OpenStackMgmtServicesImpl(cloudManager, imageLibrary);
	}

}
