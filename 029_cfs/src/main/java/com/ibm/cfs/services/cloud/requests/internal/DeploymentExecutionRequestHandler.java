/*
 * Drives a deployment request through its lifecycle. approve deploys the named deployment under
 * the request's context, reject and reopen change the stored deployment's state, and withdraw
 * deletes it. All four first go through parseParameters, which fails with
 * RequestLifecycleException when the deployment parameter is missing or the deployment no longer
 * exists. Reject, withdraw and reopen act under the system context rather than the requester's.
 */
package com.ibm.cfs.services.cloud.requests.internal;

import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.RequestLifecycleException;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.services.cloud.factories.impl.internal.DeploymentServicesFactoryImpl;

public class DeploymentExecutionRequestHandler extends AbstractRequestHandler {
	private DeploymentServicesFactory factory = new DeploymentServicesFactoryImpl();
	
	public SystemAction getSystemAction() {
		return DeploymentEvent.Action.DEPLOYMENT_EXECUTION;
	}

	public void approve(final Request request) throws RequestLifecycleException, DeploymentException {
		String deploymentId = parseParameters(request);
		
		// Only the id is set on the deployment handed to deploy. After the call, its id is written
		// back into the request parameters under the deployment parameter name, so later readers
		// of the request see the id held by the deployment object.
		Deployment deployment = new Deployment(deploymentId);
		factory.newDeploymentServices(request.getRequestContext()).deploy(deployment);

		RequestParameters parameters = request.getRequestParameters();
		parameters.addParameter(DEPLOYMENT_PARAMETER, deployment.getId());
	}

	public void reject(final Request request) throws RequestLifecycleException, DeploymentException {
		String deploymentId = parseParameters(request);
		
		Deployment deployment = factory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT).getDeployment(deploymentId);
		// Rejecting keeps the deployment but marks it REJECTED and stores it through
		// saveDeploymentDraft. reopen below reverses this by setting PENDING the same way.
		deployment.setState(Deployment.State.REJECTED);
		factory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT).saveDeploymentDraft(deployment);
	}
	
	public void withdraw(final Request request) throws RequestLifecycleException, DeploymentException {
		String deploymentId = parseParameters(request);
		// Withdrawal removes the deployment instead of changing its state.
		factory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT).deleteDeployment(deploymentId, true);
	}

	public void reopen(final Request request) throws RequestLifecycleException, DeploymentException {
		String deploymentId = parseParameters(request);
		
		//Set the deployment state back to PENDING
		Deployment deployment = factory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT).getDeployment(deploymentId);
		deployment.setState(Deployment.State.PENDING);
		factory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT).saveDeploymentDraft(deployment);
	}
	private String parseParameters(Request request) throws RequestLifecycleException, DeploymentException {
		RequestParameters parameters = request.getRequestParameters();
		String deploymentId = parameters.getValue(DEPLOYMENT_PARAMETER);
		if(deploymentId==null) {
			throw new RequestLifecycleException(MESSAGES, "request.lifecycle.exception.required.request.parameter", new Object[] {DEPLOYMENT_PARAMETER, request.getId()});
		}
		
		//Parameter check and verification
		Deployment deployment = factory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT).getDeploymentWithoutDefinition(deploymentId);
		if(deployment==null) {
			throw new RequestLifecycleException(MESSAGES, "request.lifecycle.exception.deployment.no.longer.exists", new Object[] {request.getId(), deploymentId});
		}
		
		return deploymentId;
	}

    /**
     * Returns a localized label from the shared message bundle.
     */
    public String toString() {
        return MESSAGES.getString("toString.DeploymentExecutionHandler");
    }

}
