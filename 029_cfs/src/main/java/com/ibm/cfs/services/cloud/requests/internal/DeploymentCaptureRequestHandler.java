/*
 * Carries out approved requests to take a snapshot of a deployment. approve reads the deployment
 * id and the repository id from the request parameters. It copies every other parameter, except
 * workloadName and type, into a fresh DeploymentDefinition. It then passes all three to the
 * deployment services built for the request's context. Withdraw, reject and reopen do nothing.
 */
package com.ibm.cfs.services.cloud.requests.internal;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.core.resources.requests.RequestParameters.RequestParameter;
import com.ibm.cfs.services.cloud.factories.impl.internal.DeploymentServicesFactoryImpl;

public class DeploymentCaptureRequestHandler extends AbstractRequestHandler {
	private DeploymentServicesFactory factory = new DeploymentServicesFactoryImpl();
	
	public static final String REPOSITORY_ID = "repository";
	
	public SystemAction getSystemAction() {
		return DeploymentEvent.Action.DEPLOYMENT_SNAPSHOT;
	}

	public void approve(final Request request) throws Exception {
		
		RequestParameters parameters = request.getRequestParameters();
		String deploymentId = parameters.getValue(DEPLOYMENT_PARAMETER);
		String repositoryId = parameters.getValue(REPOSITORY_ID);
		DeploymentDefinition deploymentDefinition = new DeploymentDefinition();

		// Names are matched ignoring case when filtering, so a parameter named "Type" or
		// "Repository" is also kept out of the definition.
		for (RequestParameter parameter : parameters.asCollection()) {
			if (!DEPLOYMENT_PARAMETER.equalsIgnoreCase(parameter.getName()) && !REPOSITORY_ID.equalsIgnoreCase(parameter.getName()) && !"workloadName".equalsIgnoreCase(parameter.getName())
					&& !"type".equalsIgnoreCase(parameter.getName())) {
				deploymentDefinition.setDeploymentProperty(parameter.getName(),
						parameter.getValue());
			}
		}

		DeploymentServices deploymentService = factory.newDeploymentServices(request.getRequestContext());
		// The second argument is passed as null. The snapshot is taken under the requester's
		// context, not the system context.
		deploymentService.takeDeploymentSnapshot(deploymentId, null, repositoryId, deploymentDefinition);
	}
	
	public void withdraw(final Request request) throws Exception {
	}

	public void reject(final Request request) throws Exception {
	}

	public void reopen(final Request request) throws Exception {
		// Nothing to do
	}
	
}
