package com.ibm.cfs.app.services;

import com.ibm.cfs.core.resources.CFSContext;

/**
 * Each call takes the CFSContext used for the new instance.
 */
public interface RequestLifecycleServicesFactory {

	/**
	 * Creates a new instance of the request lifecycle services
	 * 
	 * @param context The context used to create this instance
	 * @return A new set of lifecycle services
	 */
	public RequestLifecycleServices newRequestLifecycleServices(
			CFSContext context);
	
	

}
