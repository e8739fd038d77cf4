/*
 * Pauses or unpauses one deployment in the cloud, with the direction fixed at construction. The
 * deployment overload of execute refuses deployments that have no cloud ID and otherwise passes
 * that ID to the cloud.
 */
package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.services.cloud.delegates.DeploymentDelegate;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class SimplePauseUnpauseDelegate implements DeploymentDelegate {
	
	private Cloud cloud;
	
	/**
	 * True means pause and false means unpause, for every call on this instance.
	 */
	private boolean actionFlag;
	
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	/**
	 * The constructor for this class
	 */
	public SimplePauseUnpauseDelegate(Cloud aCloudInstance, boolean actionFlag) {
		this.cloud = aCloudInstance;
		this.actionFlag = actionFlag;
	}

	/**
	 * Does nothing for this delegate.
	 */
	public void execute(String deploymentId) throws DeploymentException {
		
	}
	public void execute(final Deployment deployment) throws DeploymentException {
		
		Log.getInstance().info(MESSAGES.getString("log.info.simplepauseunpausedelegate.running" ,deployment.getId()));

		// The action word is used only to fill in the error message.
		String action = actionFlag ? "pause" : "unpause";
		// A deployment with no cloud ID fails here, before any cloud call is made.
		if (deployment.getCloudId() == null) {
			throw new DeploymentException(MESSAGES, "exception.deployment.pauseunpause.action", action, deployment.getName());
		}
		
		if (actionFlag) {
			cloud.pauseDeployment(deployment.getCloudId());
		}
		else {
			cloud.unpauseDeployment(deployment.getCloudId());
		}
		
	}

}
