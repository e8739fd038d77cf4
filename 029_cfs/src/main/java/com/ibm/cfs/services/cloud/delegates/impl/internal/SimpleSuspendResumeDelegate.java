/*
 * Suspends or resumes a deployment in the cloud, with the direction fixed by the boolean passed at
 * construction. The deployment-based execute logs the run, refuses a deployment that lacks a cloud
 * id with a message naming the action, and then makes the matching cloud call.
 */
package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.services.cloud.delegates.DeploymentDelegate;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class SimpleSuspendResumeDelegate implements DeploymentDelegate {
	
	private Cloud cloud;
	/**
	 * True selects suspend and false selects resume, both for the cloud call and for the word
	 * "suspend" or "resume" in the error message.
	 */
	private boolean actionFlag;
	
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();

	public SimpleSuspendResumeDelegate(Cloud cloud, boolean action) {
		this.cloud = cloud;
		this.actionFlag = action;
	}

	public void execute(String deploymentId) throws DeploymentException {
		
	}
	
	public void execute(Deployment deploy) throws DeploymentException {
		Log.getInstance().info(MESSAGES.getString("log.info.simplesuspendresumedelegate.running", new Object[] { deploy.getId() }));
		String action = actionFlag ? "suspend" : "resume";
		if(deploy.getCloudId() == null)
			throw new DeploymentException(MESSAGES,
					"exception.deployment.suspendresume.action", new Object[] {
							action, deploy.getName() });

		if (actionFlag)
			cloud.suspendDeployment(deploy.getCloudId());
		else
			cloud.resumeDeployment(deploy.getCloudId());
	}
}
