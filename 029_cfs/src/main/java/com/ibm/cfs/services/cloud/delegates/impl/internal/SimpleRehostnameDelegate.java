/*
 * Pushes a deployment's virtual server hostname to the cloud. The deployment-based execute logs
 * the run and refuses a deployment with no cloud id. It then takes the first virtual server and
 * passes it to the cloud's hostname update, wrapping any CloudException in a DeploymentException
 * that names the deployment and keeps the cause.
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
 * This class is used to update the hostname of a deployment's virtual server
 *
 */
public class SimpleRehostnameDelegate implements DeploymentDelegate {
	
	private Cloud cloud;
	
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	public SimpleRehostnameDelegate(Cloud cloud) {
		this.cloud = cloud;
	}
		
	public void execute(Deployment deployment) throws DeploymentException {
		Log.getInstance().info(MESSAGES.getString("log.info.simplerehostnamedelegate.running", new Object[] { deployment.getId() }));
		// A null cloud id means nothing is running in the cloud, so this check comes before any
		// server lookup or cloud call.
		if(deployment.getCloudId() == null)
			throw new DeploymentException(MESSAGES,
					"exception.deployment.rehostname.no.running.cloud", new Object[] { deployment.getName() });

		
		// Only the first server in the list is sent; any other servers are not passed to the
		// cloud.
		VirtualServer vs = deployment.getVirtualServers().get(0);
		
		Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.simplerehostnamedelegate.running", new Object[] { vs.getHostname() }));
	
		try {
			cloud.updateVirtualServerHostname(vs);
		} catch (CloudException e) {
			throw new DeploymentException(e, MESSAGES,
					"exception.deployment.rehostname.fail", new Object[] { deployment.getName() });
		}		
	}

	public void execute(String deploymentId) throws DeploymentException {
		
	}
}
