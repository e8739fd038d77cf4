package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.NetworkException;
import com.ibm.cfs.core.resources.CFSContext;

/**
 * Network Services Factory
 */
public interface NetworkServicesFactory {
	/**
	 * @param context The CFS Context
	 * @return Network Service Object
	 * @throws NetworkException
	 */
	public NetworkServices newNetworkServices(CFSContext context)
			throws NetworkException;

}
