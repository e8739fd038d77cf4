package com.ibm.cfs.services.cloud.requests.internal;

import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.app.services.RequestLifecycleServicesFactory;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.State;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

/**
 * This class is responsible to cancel requests when specific events happen
 *
 */
public class RequestCancelationHandler implements EventListener<DeploymentEvent> {
	
	/** A hook on the messages factory service */
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	/** A hook on the Request lifecycle services factory */
	private RequestLifecycleServicesFactory requestsFactory;

	/**
	 * Handler method for the events fired by Deployment Services 
	 */
	@Override
	public void notify(DeploymentEvent event) {
		switch (event.getAction()) {
			case DEPLOYMENT_DELETION:
				cancelRequest(event);
				break;
			default:
				break;
		}
	}

	/**
	 * Cancels a request for the deployment that is still within the Pending state
	 * @param event The Deployment Event that was fired
	 */
	private void cancelRequest(DeploymentEvent event) {
		Deployment deployment = event.getEventSource();
		RequestLifecycleServices requests = requestsFactory.newRequestLifecycleServices(event.getContext());
		
		User creator = deployment.getCreator();
		if (creator == null) {
			return;
		}
		
		
		// Find if the deployment has a request which is still in Pending state
		List<Request> requestsByUser = requests.getRequestsByUser(creator.getUsername());
		Request deploymentRequest = null;
		for (Request request : requestsByUser) {
			if (request.getState() != State.PENDING) {
				continue;
			}
			
			String deploymentId = request.getRequestParameters().getValue(AbstractRequestHandler.DEPLOYMENT_PARAMETER);
			if (deployment.getId().equals(deploymentId)) {
				deploymentRequest = request;
				break;
			}
		}
		
		
		if (deploymentRequest == null) {
			return; // Nothing to cancel
		}
				
		requests.cancel(deploymentRequest.getId(),
				MESSAGES.getString("withdrawn.request.deployment.deleted", new Object[] {deployment.getId(),deployment.getName()})  ); //$NON-NLS-1$
	}
			
	
	@Override
	public Class<DeploymentEvent> getEventClass() {
		return DeploymentEvent.class;
	}

	/**
	 * @param requestFactory Setter for dependency injection 
	 */
	public void setRequestLifecycleServicesFactory(RequestLifecycleServicesFactory requestFactory) {
		requestsFactory = requestFactory;
	}
	
}
