package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.RequestLifecycleException;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.RequestHandler;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.core.resources.requests.State;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The service class to manage the lifecycle operations
 *
 */
public interface RequestLifecycleServices {

	/**
	 * Returns the RequestHandler list known to these services.
	 */
	public abstract List<RequestHandler> getRequestHandlers();


	/**
	 * Check if the given action requires approval in the given cloud or project
	 * @param cloudId The ID of the cloud against which the action is requested
	 * @param projectId The ID of the project against which the action is requested
	 * @param action The lifecycle-related action that will require approval
	 * @return True if the action requires approval
	 * @throws com.ibm.cfs.app.services.exceptions.RequestLifecycleException
	 */
	public abstract boolean requiresApproval(final String cloudId,
			final String projectId, final SystemAction action)
			throws RequestLifecycleException;

	/** Create the lifecycle management data for the target with provided id
	 * @param type The type of the target for the action
	 * @param targetID The target ide for which mark the lifecycle management actions
	 */
	public abstract void createLifecycleActions(final String type,
			final String targetID);

	/** Cleans up any action management data from the target with provided id
	 * @param type The type of the target for the action
	 * @param targetID The target ide for which to clean up any data
	 */
	public abstract void cleanLifecycleActions(final String type,
			final String targetID);

	/** Enables action management for a given target
	 * @param type The type of the target for the action
	 * @param targetID The target ide for which enable lifecycle management for the given actions
	 * @param actions The list of actions to enable
	 * @throws com.ibm.cfs.app.services.exceptions.RequestLifecycleException
	 */
	public abstract void enableLifecycleForActions(final String type,
			final String targetID, final List<String> actions)
			throws RequestLifecycleException;

	/** Disables action management for a given target
	 * @param type The type of the target for the action
	 * @param targetID The target ide for which disable lifecycle management for the given actions
	 * @param actions The list of actions to disable
	 * @throws com.ibm.cfs.app.services.exceptions.RequestLifecycleException
	 */
	public abstract void disableLifecycleForActions(final String type,
			final String targetID, final List<String> actions)
			throws RequestLifecycleException;

	/**
	 * Retrieves all the requests in the system
	 * 
	 * @return A list of all the requests in the system
	 */
	public abstract List<Request> getRequests();

	
	 /**
	  * Overload of getRequests with a user, an approval flag, a cloud ID and pagination. approved
	  * is a boxed Boolean, so null is a legal argument distinct from true and false. The return
	  * type is the concrete ArrayList, not List.
	  */
	 public abstract ArrayList<Request> getRequests(final User user, final Boolean approved, final String cloudId, final Pagination pagination);


	/**
	 * Retrieves the request with the id pass in   
	 * 
	 * @param id of the request to be retrieved 
	 * @return A request in the system
	 */
	public Request getRequestByID(String id);

	/**
	 * Retrieves all the requests in the system, started by the user id provided
	 * 
	 * @return A list of all the requests in the system
	 */
	public abstract List<Request> getRequestsByUser(final String userId);
	
	/**
	 * Export all the requests in the system
	 * 
	 * @param username The username of the user requesting the export
	 * @return A list of all the requests in the system
	 * @throws RequestLifecycleException
	 */
	public abstract List<Request> exportRequests(final String username,
			Date start, Date end, List<State> state)
			throws RequestLifecycleException;

	/** Generates a new request to perform the system action specified
	 * @param type Type of the target for the action
	 * @param targetID ID of the target for the action
	 * @param action The action for which approve or reject permission is requested
	 * @param parameters The parameters to use on the request
	 * @return Request ID associated with the request in the system
	 * @throws RequestLifecycleException 
	 */
	public abstract String request(final String type, final String targetID,
			final SystemAction action, final RequestParameters.RequestParameter... parameters)
			throws RequestLifecycleException;

	/** Generates a new request to perform the system action specified with specific parameter built inside
	 * @param type Type of the target for the action
	 * @param targetID ID of the target for the action
	 * @param action The action for which approve or reject permission is requested
	 * @return Request ID associated with the request in the system
	 * @throws RequestLifecycleException 
	 */
	public abstract String request(final String type, final String targetID,
			final SystemAction action, final RequestParameters requestParameters)
			throws RequestLifecycleException;

	
	/** Add a comment to a request
	 * @param requestId Id where to add the comment
	 * @param comment Commet to add to the request
	 * @throws RequestLifecycleException 
	 */
	public abstract void addComment(final String requestId,
			final String comment) throws RequestLifecycleException;

	/** Updates the parameters for a request
	 * @param requestID The id of the request to update
	 * @param parameters The parameters for this request
	 * @throws RequestLifecycleException
	 */
	public  void  updateParameters(final String requestID, final RequestParameters parameters ) 
			throws RequestLifecycleException;
	
	/** Approve an open request
	 * @param requestId Id of the request to approve
	 * @throws RequestLifecycleException 
	 * @throws DeploymentException 
	 */
	public abstract void approve(final String requestId)
			throws RequestLifecycleException, DeploymentException;

	/** Reject an open request
	 * @param requestId Id of the request to reject
	 * @throws RequestLifecycleException 
	 */
	public abstract void reject(final String requestId)
			throws RequestLifecycleException;

	/** Withdraw an open request
	 * @param requestId Id of the request to withdraw
	 * @throws RequestLifecycleException 
	 */
	public abstract void withdraw(final String requestId)
			throws RequestLifecycleException;

	/** Reopen a rejected request
	 * @param requestId Id of the request to reopen
	 * @throws RequestLifecycleException 
	 */
	public abstract void reopen(final String requestId)
			throws RequestLifecycleException;

	/** Reopen a rejected request
	 * @param requestId Id of the request to reopen
	 * @param parameters Parameters for the request
	 * @throws RequestLifecycleException 
	 */
	public abstract void reopen(final String requestId,
			final RequestParameters parameters) throws RequestLifecycleException;

	/** Cancel an existing request
	 * @param requestID Id of the request to cancel
	 * @param message Message usually the exception message that caused the failure
	 */
	public abstract void cancel(final String requestID, final String message);
	
	/** Obtain the default parameters for the provided target and action
	 * @param target Target for which retrieve the action list
	 * @return The default parameters for the provided target and action
	 */
	public abstract RequestParameters getDefaultParameters(final Resource target);

	/**
	 * Deletes a request with the provide ID. If the ID is not found tries are made to determine the reason
	 * 
	 * @param originalRequestID The ID of the object to delete
	 * @throws RequestLifecycleException Any error is detected or if the ID is not found
	 */
	public abstract void deleteRequest(final String originalRequestID)
			throws RequestLifecycleException;

	/**
	 * Deletes the requests
	 * 
	 * @throws RequestLifecycleException Any error is detected
	 */
	public void clearRequests(Date lastDate, Date today, List<State> state) throws RequestLifecycleException;

	/**
	 * Sets the context for this request services configuration
	 * 
	 * @param context The CFSContext to set for these services
	 */
	public void setContext(CFSContext context);

}
