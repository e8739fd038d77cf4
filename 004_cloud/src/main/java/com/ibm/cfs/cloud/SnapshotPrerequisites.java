package com.ibm.cfs.cloud;

import com.ibm.cfs.core.resources.Deployment;

/**
 * areComplete checks the prerequisites and complete installs them. Its Results carries a success
 * flag and logs rather than a plain boolean.
 */
public interface SnapshotPrerequisites {

	/**
	 * Checks whether the deployment's prerequisites for a snapshot capture are complete.
	 * 
	 * @param deployment the Deployment of interest.
	 * 
	 * @return whether the deployment's prerequisites for a snapshot capture are complete.
	 */
	public boolean areComplete(Deployment deployment);
	
	/**
	 * Installs the necessary prerequisites onto the deployment for its future capture.
	 * 
	 * @param deployment the Deployment to be prepared for capture
	 * 
	 * @return a Results instance containing the operation's results.
	 */
	public Results complete(Deployment deployment);
	
	
	public boolean checkNIMPrerequisite(Deployment deployment);
		
}
