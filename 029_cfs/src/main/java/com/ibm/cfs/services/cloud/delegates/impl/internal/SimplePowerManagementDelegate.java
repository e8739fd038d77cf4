/*
 * Starts or stops a deployment in the cloud, with the direction fixed per instance by the flag
 * given to the constructor. The deployment-based execute logs the run, rejects a deployment that
 * has no cloud id, and then calls the cloud's start or stop with that id.
 */
package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.services.cloud.delegates.DeploymentDelegate;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class SimplePowerManagementDelegate implements DeploymentDelegate {

	private Cloud cloud;
	/**
	 * Set once at construction: true powers on and false powers off.
	 */
	private boolean powerOn;
	
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();

	public SimplePowerManagementDelegate(Cloud cloud, boolean powerOn) {
		this.cloud = cloud;
		this.powerOn = powerOn;
	}

	public void execute(Deployment deploy) throws DeploymentException {
		Log.getInstance().info(MESSAGES.getString("log.info.simplepowermanagmentdelegate.running", new Object[] { deploy.getId() }));
		// This word is used only in the error message; with powerOn true it reads "on".
		String action = powerOn ? "on" : "off";
		if(deploy.getCloudId() == null)
			throw new DeploymentException(MESSAGES,
					"exception.deployment.power.action", new Object[] {
							action, deploy.getName() });

		if (powerOn)
			cloud.startDeployment(deploy.getCloudId());
		else
			cloud.stopDeployment(deploy.getCloudId());
	}
	
	public void execute(String deploymentId) throws DeploymentException {
		
	}

}
