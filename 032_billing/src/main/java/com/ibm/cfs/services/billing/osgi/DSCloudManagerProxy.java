package com.ibm.cfs.services.billing.osgi;

import com.ibm.cfs.cloud.CloudManager;

/**
 * This class wraps the CloudManager obtained through an OSGi declarative service object
 * listener mechanism and provides a static way to access this service to the clients of this
 * class.
 */
public class DSCloudManagerProxy {
    /**
     * Static, so the value set through the instance wired by the service runtime is seen by every
     * other instance, such as the one each policy creates. It stays null until set.
     */
    private static CloudManager cloudManager;
    
	/**
	 * Sets the cloud manager, such that retrievals through any instance of this class
	 * return this object.
	 */
	public void setCloudManager(CloudManager cloudManger) {
		DSCloudManagerProxy.cloudManager = cloudManger;
	}

	/**
	 * Get the object for accessing the clouds.
	 * 
	 * @return cloudManger wired to this Declarative Service instance.
	 */
	public CloudManager getCloudManger() {
		return cloudManager;
	}
       
}
