/*
 * Builds DeploymentTargetServicesImpl by first obtaining deployment services from an injected
 * DeploymentServicesFactory, then wrapping them with the cloud manager and the caller's context.
 * Unlike the deployment services factory, its collaborators are instance fields, so each instance
 * needs both setters called before use.
 */
package com.ibm.cfs.services.cloud.factories.impl.internal;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.DeploymentTargetServices;
import com.ibm.cfs.app.services.DeploymentTargetServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentTargetException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.services.cloud.impl.internal.DeploymentTargetServicesImpl;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class DeploymentTargetServicesFactoryImpl implements
		DeploymentTargetServicesFactory {

	/** localized message handler */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private DeploymentServicesFactory deploymentServicesFactory;

	private CloudManager cloudManager;

	@Override
	public DeploymentTargetServices newDeploymentTargetServices(
			CFSContext context) throws DeploymentTargetException {
		// Resolves the current deployment cloud; when none exists, a DeploymentTargetException
		// carrying the product short name is thrown instead of building services.
		Cloud cloud = cloudManager.getDeploymentCloud();
		if (cloud == null) {
			throw new DeploymentTargetException(MESSAGES,
					"exception.deployment.target.no.cloud", new Object[] { ProductInfo //$NON-NLS-1$
							.getInstance().getShortname() });
		} else {
			return newDeploymentTargetServices(context, cloud, true);
		}
	}

	@Override
	public DeploymentTargetServices newDeploymentTargetServices(
			CFSContext context, Cloud cloud, boolean userProcessors) {

		// Delegates cloud-bound work to the deployment services factory, so the stores and
		// listeners that factory attaches also apply here.
		DeploymentServices deploymentServices = this.deploymentServicesFactory
				.newDeploymentServices(context, cloud, true);
		return new DeploymentTargetServicesImpl(cloudManager,
				deploymentServices, context);
	}

	public void setDeploymentServicesFactory(
			DeploymentServicesFactory deploymentServicesFactory) {
		this.deploymentServicesFactory = deploymentServicesFactory;
	}

	public void setCloudManager(CloudManager cloudManager) {
		this.cloudManager = cloudManager;
	}
}
