/*
 * Hands DeploymentServices to metering code from a factory held in a static field, so every proxy
 * instance shares the factory most recently set through setDeploymentServicesFactory. getService
 * first checks that a factory is set, then creates the services under the system context.
 */
package com.ibm.cfs.services.metering.osgi;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.ServiceProxy;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class DSDeploymentServiceProxy implements ServiceProxy<DeploymentServices> {
	private static DeploymentServicesFactory deploymentServicesFactory;
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	// Sets the shared factory for the Deployment Services
	public void setDeploymentServicesFactory(DeploymentServicesFactory dsFactory) {
		DSDeploymentServiceProxy.deploymentServicesFactory = dsFactory;
	}

	/**
	 * Fails with a localized IllegalStateException when no factory has been set, rather than
	 * letting getService fail on a null field.
	 */
	public static void assertDeploymentServices() {
		if (deploymentServicesFactory == null) {
			throw new IllegalStateException(
					MESSAGES.
					getString("illegal.state.exception.dsdeploymentserviceproxy.no.deployment.service"));
		}
	}

	// Gets an instance of the Deployment services, or null if it cannot be created
	@Override
	public DeploymentServices getService() {
		assertDeploymentServices();
		DeploymentServices deploymentServices = null;

		// A DeploymentException is logged as severe and swallowed, so callers receive null and
		// must check for it.
		try {
			deploymentServices = deploymentServicesFactory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT);
		} catch (DeploymentException e) {
			Log.getInstance().
			severe(MESSAGES.getDetailedMessage("log.severe.dsdeploymentserviceproxy.couldnot.obtain.deployment.services",
					new Object[] { e.getMessage() }));

		}

		return deploymentServices;
	}
}
