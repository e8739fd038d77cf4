package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.services.cloud.delegates.DeploymentDelegate;
import com.ibm.cfs.services.cloud.internal.Log;

/**
 * This class is used to rename a deployment
 *
 */
public class SimpleRenameDelegate implements DeploymentDelegate {
	
	private Cloud cloud;
	
	public SimpleRenameDelegate(Cloud cloud) {
		this.cloud = cloud;
	}

	public void execute(String deploymentId) throws DeploymentException {
		
	}
	
	/**
	 * Renames the deployment in the cloud to the deployment's current name
	 * @throws DeploymentException 
	 */
	public void execute(Deployment dpl) throws DeploymentException {
		Log.getInstance().info("rename : "+dpl.getId());
		// No cloud id check is made here, so a null cloud id reaches renameDeployment as is.
		cloud.renameDeployment(dpl.getCloudId(), dpl.getName());
	}

}
