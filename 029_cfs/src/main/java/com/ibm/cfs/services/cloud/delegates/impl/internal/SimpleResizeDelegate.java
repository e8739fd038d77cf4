/*
 * Applies a deployment's virtual server settings to the cloud as a resize. The deployment-based
 * execute logs the run and rejects a deployment without a cloud id. It then sends the first
 * virtual server to the cloud's update call, turning a CloudException into a DeploymentException
 * with the resize-failure key and the deployment name.
 */
package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.services.cloud.delegates.DeploymentDelegate;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * This class is used to resize a deployment
 *
 */
public class SimpleResizeDelegate implements DeploymentDelegate {
	
	private Cloud cloud;
	
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	public SimpleResizeDelegate(Cloud cloud) {
		this.cloud = cloud;
	}

	public void execute(String deploymentId) throws DeploymentException {
		
	}
	
	public void execute(Deployment deployment) throws DeploymentException {
		Log.getInstance().info(MESSAGES.getString("log.info.simpleresizedelegate.running", new Object[] { deployment.getId() }));
		if(deployment.getCloudId() == null)
			throw new DeploymentException(MESSAGES,
					"exception.deployment.resize.no.running.cloud", new Object[] { deployment.getName() });

		
		// Only index 0 is sent to the cloud, so in a multi-server deployment the remaining servers
		// are not part of this update.
		VirtualServer vs = deployment.getVirtualServers().get(0);
			
	
		try {
			cloud.updateVirtualServer(vs);
		} catch (CloudException e) {
			throw new DeploymentException(e, MESSAGES,
					"exception.deployment.resize.fail", new Object[] { deployment.getName() });
		}
		
	}

}
