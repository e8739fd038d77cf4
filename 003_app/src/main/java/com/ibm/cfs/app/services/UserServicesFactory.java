package com.ibm.cfs.app.services;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.CFSContext;

/**
 * Creates UserServices
 */
public interface UserServicesFactory {

	/**
	 * Creates a new UserServices
	 * 
	 * @param context The context for which to create the services
	 * @return A UserServices object
	 */
	public UserServices newUserServices(final CFSContext context);


	/**Creates a new UserServices
	 * @param context The context for which to create the services
	 * @param cloud The cloud account to target
	 * @return A UserServices object
	 */
	public UserServices newUserServices(final CFSContext context, final Cloud cloud);

}
