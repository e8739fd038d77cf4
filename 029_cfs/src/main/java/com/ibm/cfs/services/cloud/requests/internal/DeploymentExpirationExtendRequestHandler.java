package com.ibm.cfs.services.cloud.requests.internal;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.RequestLifecycleException;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.core.resources.requests.RequestParameters.RequestParameter;
import com.ibm.cfs.services.cloud.factories.impl.internal.DeploymentServicesFactoryImpl;

import java.util.Calendar;
import java.util.List;

/**
 * Handles requests to extend a deployment's expiry. Only the expiration date is changed.
 */
public class DeploymentExpirationExtendRequestHandler extends AbstractRequestHandler {
	private DeploymentServicesFactory factory = new DeploymentServicesFactoryImpl();
	
	public SystemAction getSystemAction() {
		return DeploymentEvent.Action.DEPLOYMENT_EXPIRATION_EXTEND;
	}

	public void approve(final Request request) throws RequestLifecycleException, DeploymentException {
		//Get the deployment ID and days to extend from the request parameter
		Deployment deployment = parseParameters(request);

		//Make the call to DeploymentServices to extend the specified deployment
		final DeploymentServices deploymentService = factory.newDeploymentServices(request.getRequestContext());
		// The change runs under the requester's context, while the existence check used the system
		// context.
		deploymentService.modifyNonDraftDeployment(deployment);
	}

	public void reject(final Request request) throws RequestLifecycleException, DeploymentException {
		//For now, there is nothing that needs to be done here yet
	}

	public void withdraw(final Request request) throws RequestLifecycleException, DeploymentException {
		//For now, there is nothing that needs to be done here yet
	}

	public void reopen(final Request request) throws RequestLifecycleException, DeploymentException {
		//For now, there is nothing that needs to be done here yet
	}

	private Deployment parseParameters(Request request) throws RequestLifecycleException, DeploymentException {
		RequestParameters parameters = request.getRequestParameters();
		String deploymentId = parameters.getValue(DEPLOYMENT_PARAMETER);
		if(deploymentId==null) {
			throw new RequestLifecycleException(MESSAGES, "request.lifecycle.exception.required.request.parameter", new Object[] {DEPLOYMENT_PARAMETER, request.getId()});
		}
		
		//Parameter check and verification
		Deployment existingDeployment = factory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT).getDeployment(deploymentId);
		if(existingDeployment==null) {
			throw new RequestLifecycleException(MESSAGES, "request.lifecycle.exception.deployment.no.longer.exists", new Object[] {request.getId(), deploymentId});
		}
		
		//Now convert the parameters to what the deployment service's modifyNonDraftDeployment is expecting
		Deployment deployment = new Deployment();
		deployment.setId(deploymentId);
		deployment.setName(existingDeployment.getName());
		deployment.setDeploymentDefinition(new DeploymentDefinition());
		
		List<RequestParameter> parameterColl = request.getRequestParameters().asCollection();
		for(RequestParameter parameter: parameterColl) {
			//At this point, this is the only value that will be adjusted
			if(RequestParameters.EXPIRATION_DAYS_PROPERTY.equals(parameter.getName())) {
				if (parameter.getValue() != null) {
					// The new expiry counts from the request date, not from the current expiry or
					// from now. For example, a request made on the 28th of a 30-day month with "5"
					// gives the 3rd of the next month, at the same time of day. A non-numeric
					// value throws NumberFormatException, and a negative value moves the expiry
					// earlier.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(request.getRequestedDate());
					calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(parameter.getValue()));
					deployment.setExpiredAfter(calendar.getTime());
				}
			}
		}

		return deployment;
	}

}
