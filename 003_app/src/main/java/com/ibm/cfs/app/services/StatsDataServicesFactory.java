package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.DeploymentTargetException;
import com.ibm.cfs.core.resources.CFSContext;

/**The Factory to create the stats data services
 */
public interface StatsDataServicesFactory {
	
	/**Creates the Stats Data Services
	 * @param context CFS Context
	 * @return The Stats Data Services
	 * @throws DeploymentException 
	 * @throws DeploymentTargetException 
	 */
	public StatsDataServices newStatsDataServices(final CFSContext context) throws DeploymentException, DeploymentTargetException;

}
