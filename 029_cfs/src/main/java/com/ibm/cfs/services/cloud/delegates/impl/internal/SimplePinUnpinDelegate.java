package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.services.cloud.delegates.DeploymentDelegate;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class SimplePinUnpinDelegate implements DeploymentDelegate {
	
	private Cloud cloud;
	
	private boolean actionFlag;
	
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	/**
	 * The constructor for this class
	 */
	public SimplePinUnpinDelegate(Cloud aCloudInstance, boolean actionFlag) {
		this.cloud = aCloudInstance;
		this.actionFlag = actionFlag;
	}

	/**
	 * Does nothing for this delegate.
	 */
	public void execute(String deploymentId) throws DeploymentException {
		
	}
	public void execute(final Deployment deployment) throws DeploymentException {
		
		Log.getInstance().info(MESSAGES.getString("log.info.simplepinunpin.delegate.running" ,deployment.getId()));

		String action = actionFlag ? "pin" : "unpin";
		if (deployment.getCloudId() == null) {
			throw new DeploymentException(MESSAGES, "exception.deployment.pinunpin.action", action, deployment.getName());
		}

		// Requires at least one virtual server; only the first one is pinned or unpinned.
		VirtualServer virtualServer = deployment.getVirtualServers().get(0);
		String hypervisor = deployment.getHypervisor();
		// Passed to the cloud as the text "false" when pinning and "true" when unpinning.
		String resilient;
		
		if (actionFlag) {
			
			// Pinning so lets change the cloud resilient value.
			
			/////////////////////////////////////////////////////////////  FIRST CALL THE CLOUD //////////////////////////////////////////////////////////////////////////////////////////////////
			resilient = "false";
			// If the resilient update fails, it is wrapped in a DeploymentException and the pin is
			// not attempted.
			try {
				cloud.updateResilientForDeployment(deployment.getCloudId(), resilient,hypervisor);
			}catch (Exception e) {
				throw new DeploymentException(MESSAGES, "exception.deployment.pinunpin.action", action, deployment.getName());
			}
			
			/////////////////////////////////////////////////////////////  THEN PIN THE DEPLOYMENT //////////////////////////////////////////////////////////////////////////////////////////////////
			cloud.pinDeployment(deployment,virtualServer);
			
		} else {
			
			// Unpinning so lets change the cloud resilient value.
			
			/////////////////////////////////////////////////////////////  FIRST UNPIN THE DEPLOYMENT  //////////////////////////////////////////////////////////////////////////////////////////////////
			resilient = "true";
			// Keep the cloud ID from before the unpin call
			String deploymentId = deployment.getCloudId();
			// Unpin goes first. If it throws, the exception propagates as is and the resilient
			// update is skipped.
			cloud.unpinDeployment(deployment,virtualServer);
			
			/////////////////////////////////////////////////////////////  THEN CALL THE CLOUD //////////////////////////////////////////////////////////////////////////////////////////////////
			// Unpinning in the cloud sets the cloud resilient value to true.
			cloud.updateResilientForDeployment(deploymentId, resilient,hypervisor);
		}

		
		
	}

}
