/*
 * Carries out approved deployment deletion requests, then cancels the creator's other pending
 * requests that point at the same deployment. parseParameters first checks, under the system
 * context, that the request names a deployment that still exists. approve then loads that
 * deployment under the request's context, deletes it, and walks through the creator's requests.
 * The request services factory is held in a field that only setRequestServiceFactory fills, so it
 * must be set before approve runs. Withdraw, reject and reopen do nothing.
 */
package com.ibm.cfs.services.cloud.requests.internal;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.app.services.RequestLifecycleServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.RequestLifecycleException;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.core.resources.requests.State;
import com.ibm.cfs.services.cloud.factories.impl.internal.DeploymentServicesFactoryImpl;

import java.util.List;

public class DeploymentDeletionRequestHandler extends AbstractRequestHandler {
	private DeploymentServicesFactory factory = new DeploymentServicesFactoryImpl();
	private RequestLifecycleServicesFactory requestServiceFactory;

	public SystemAction getSystemAction() {
		return DeploymentEvent.Action.DEPLOYMENT_DELETION;
	}

	public void approve(final Request request) throws RequestLifecycleException, DeploymentException {
		//Get the deployment ID to delete from the request parameter
		String deploymentID = parseParameters(request);
		
		final DeploymentServices deploymentService = factory.newDeploymentServices(request.getRequestContext());
		// The deployment is read before it is deleted because its creator, id and name are still
		// needed afterwards, to find the requests to cancel and to label them.
		Deployment deployment = deploymentService.getDeployment(deploymentID);
		//Make the call to DeploymentServices to delete the specified deployment
		deploymentService.deleteDeployment(deploymentID, true, true);
		
		//Find any pending requests (by user) that are associated with that deployment and cancel them
		final RequestLifecycleServices requestServices = requestServiceFactory.newRequestLifecycleServices(request.getRequestContext());
		User user = deployment.getCreator();
		// With no recorded creator there is no user whose requests can be searched. The deletion
		// stands and no request is cancelled.
		if (user==null)
			return;
		 
		final List<Request> requests = requestServices.getRequestsByUser(user.getUsername());
		for (Request r : requests) {
			if (r.getState() == State.PENDING) {
				RequestParameters parameters = r.getRequestParameters();
				String id = parameters.getValue(DEPLOYMENT_PARAMETER);
				// For example, a pending request by the creator whose deployment parameter equals
				// this id is cancelled with a message naming the deployment's id and name. The
				// request being approved is skipped, and requests by other users are never looked
				// at.
				if (deploymentID.equals(id) && !r.getId().equals(request.getId()))
					requestServices.cancel(r.getId(), MESSAGES.getString("withdrawn.request.deployment.deleted", new Object[]{deployment.getId(), deployment.getName()}));
			}
		}
	}

	public void withdraw(final Request request) throws Exception {
	}

	public void reject(final Request request) throws Exception {
	}

	public void reopen(final Request request) throws Exception {
		// Nothing to do
	}

	/**
	 * Returns the deployment id only after both checks pass. A missing parameter, or a deployment
	 * that no longer exists, raises RequestLifecycleException carrying the request id.
	 */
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

	public void setRequestServiceFactory(RequestLifecycleServicesFactory requestServiceFactory) {
		this.requestServiceFactory = requestServiceFactory;
	}

}
