/*
 * Creates network configuration services for a CFSContext, and resets those services for a given
 * context.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.core.resources.CFSContext;

public interface NetworkConfigurationServicesFactory
{

	public abstract NetworkConfigurationServices newNetworkConfigurationServices(
			CFSContext context );

	public abstract void resetNetworkConfigurationServices(CFSContext context);

}
