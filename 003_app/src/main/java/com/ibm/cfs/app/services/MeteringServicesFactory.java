package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.core.resources.CFSContext;

/**The Factory to create the accounting data services
 */
public interface MeteringServicesFactory {
	
	/**Creates the Metering Data Services
	 * @param context The CFS Context
	 * @return the Metering data service
	 * @throws DeploymentException 
	 */
	MeteringServices newMeteringServices(CFSContext context) throws DeploymentException;
	
	/**
	 * Stop the metering service
	 */
	void stopMeteringServices();
	
	/**
	 * Start the metering service
	 */
	void startMeteringServices();
}
