package com.ibm.cfs.services.cloud.requests.internal;

import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.app.services.RequestLifecycleServicesFactory;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.UserServicesFactory;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.events.UserEvent;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.RequestParameters;

import java.util.List;

/**
 * A handler class responsible to handle requests to delete users, while the
 * UserRegisterRequestHandler class handles requests to create accounts.
 * 
 * 
 */
public class UserDeletionRequestHandler extends AbstractRequestHandler {

	/** A hook on the factory service that we use to get to the User Services */
	private UserServicesFactory userServiceFactory;

	/** A hook on the factory service that we use to get to the Request Services */
	private RequestLifecycleServicesFactory requestServiceFactory;

	
	/** Events raised by this handler: User deletion requests  */
	@Override
	public SystemAction getSystemAction() {
		return UserEvent.Action.USER_DELETION;
	}

	/**
	 * Deleting a user requires deleting it from the databases, together with
	 * the other requests of the requestor.
	 * @param request The request that needs to be approved.
	 * 
	 */
	@Override
	public void approve(Request request) throws Exception {
		RequestParameters requestParameters = request.getRequestParameters();
		String resourceType = requestParameters.getValue("type");
		String username = requestParameters.getValue(resourceType);
		
		// Delete the user itself
		UserServices userServices = userServiceFactory.newUserServices(request.getRequestContext());
		RequestLifecycleServices requestServices = requestServiceFactory.newRequestLifecycleServices(request.getRequestContext());
		List<Request> userRequests = requestServices.getRequestsByUser(request.getRequestor().getUsername());
 		userServices.deleteUser(username);	
		
		// We are deleting the user. Might as well delete the requests as well. 
 		for(Request userRequest : userRequests){
 			if(!request.getId().equals(userRequest.getId())){
 				requestServices.deleteRequest(userRequest.getId());
 			}
 		}
 
	}

	@Override
	public void withdraw(Request request) throws Exception {
		//Nothing to do. Request is already in withdrawn state
		//Requesting to be deleted includes transiting request's 
		//state to withdrawn state as well.

	}

	@Override
	public void reject(Request request) throws Exception {
		// Rejecting a request to delete a user is like ignoring it
	}

	@Override
	public void reopen(Request request) throws Exception {
		// No-op: No other action must be taken besides transiting request state
	}

	@Override
	public Boolean isEnabled(String ownerType, String ownerId) {
		return new Boolean(true);
	}

	/**
	 * @param userServicesFactory Setter for injection
	 */
	public void setUserServiceFactory(UserServicesFactory userServicesFactory) {
		this.userServiceFactory = userServicesFactory;
	}

	/**
	 * @param requestServicesFactory Setter for injection
	 */
	public void setRequestServiceFactory(RequestLifecycleServicesFactory requestServicesFactory) {
		this.requestServiceFactory = requestServicesFactory;
	}

	/**
	 * Users cannot actually create user delete requests by themselves
	 */
	@Override
	public boolean isVisible() {
		return false;
	}

}
