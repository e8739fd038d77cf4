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

import java.util.List;

/**
 * Handles resize requests. The new values travel in a deployment definition passed to
 * resizeDeployment.
 */
public class DeploymentResizeRequestHandler extends AbstractRequestHandler {
	private DeploymentServicesFactory factory = new DeploymentServicesFactoryImpl();
	
	public SystemAction getSystemAction() {
		return DeploymentEvent.Action.DEPLOYMENT_RESIZE;
	}

	public void approve(final Request request) throws RequestLifecycleException, DeploymentException {
		//Get the updated deployment parameters from the request parameter
		Deployment resizeDeployment = parseParameters(request);

		//Make the call to DeploymentServices to resize the specified deployment
		final DeploymentServices deploymentService = factory.newDeploymentServices(request.getRequestContext());
		deploymentService.resizeDeployment(resizeDeployment);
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
		Deployment deployment = factory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT).getDeployment(deploymentId);
		if(deployment==null) {
			throw new RequestLifecycleException(MESSAGES, "request.lifecycle.exception.deployment.no.longer.exists", new Object[] {request.getId(), deploymentId});
		}
		
		//Now convert the parameters to what the deployment service's resizeDeployment is expecting
		deployment = new Deployment(deploymentId);
		DeploymentDefinition deploymentDefinition = new DeploymentDefinition();
		
		List<RequestParameter> parameterColl = request.getRequestParameters().asCollection();
		for(RequestParameter parameter: parameterColl) {
			// Names are matched case-sensitively here, unlike in the capture handler. The third
			// check skips the deployment parameter name followed by "Name"; if that name were "x",
			// it would skip "xName".
			if(AbstractRequestHandler.DEPLOYMENT_PARAMETER.equals(parameter.getName()) ||
					"type".equals(parameter.getName()) ||
					new StringBuilder(AbstractRequestHandler.DEPLOYMENT_PARAMETER).append("Name").toString().equals(parameter.getName())) {
				//This isn't part of what gets resized
				continue;
			}
			//Everything else in here is the what is in the deployment definition
			deploymentDefinition.setDeploymentProperty(parameter.getName(), parameter.getValue());
		}
		// When only skipped parameters are present, an empty definition is still sent.
		deployment.setDeploymentDefinition(deploymentDefinition);

		return deployment;
	}

}
