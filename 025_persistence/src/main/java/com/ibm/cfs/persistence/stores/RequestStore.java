package com.ibm.cfs.persistence.stores;

import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.requests.DefaultRequest;
import com.ibm.cfs.core.resources.requests.State;
import com.ibm.cfs.persistence.exceptions.DatabaseException;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Store for requests and for the state of request handlers. Methods declared without a modifier
 * are still public, as they are in any interface. Handler state is keyed by a handler id together
 * with a cloud id or a project id. The enabled checks return a map instead of a single boolean.
 * clearRequest removes the requests that fall within the date range and match the given states and
 * users.
 */
public interface RequestStore extends Store {
	
	/**
	 * 
	 * Creates a new DefaultRequest.
	 * 
	 * @param request
	 * @throws DatabaseException
	 */
	void createRequest(DefaultRequest request) throws DatabaseException;
	
	/**
	 * 
	 * Deletes an existing DefaultRequest.
	 * 
	 * @param id
	 * @throws DatabaseException
	 */
	void deleteRequest(String id) throws DatabaseException;
	
	/**
	 * 
	 * Gets a DefaultRequest, according to the id.
	 * 
	 * @param id
	 * @return
	 */
	DefaultRequest getRequestById(String id);
	
	/**
	 * 
	 * Gets all DefaultRequests.
	 * 
	 * @return
	 */
	List<DefaultRequest> getRequests();

	/**
	 * Get a list of requests
	 * @param requestor
	 * @param isResolved
	 * @param parameterFilter
	 * @param pagination
	 * @return
	 */
	List<DefaultRequest> getRequests(User requestor, Boolean isResolved, String parameterFilter, Pagination pagination);
	/**
	 * 
	 * Returns the requests within the given dates.
	 * 
	 * @param user
	 * @param states
	 * @param from
	 * @param to
	 * @return
	 */
	public List<DefaultRequest> exportRequests(List<User> user, List<State>states, Date from,Date to);
	/**
	 * Modifies an existing DefaultRequest.
	 * 
	 * @param request
	 * @throws DatabaseException
	 */
	boolean updateRequest(DefaultRequest request) throws DatabaseException;

	/**
	 * Clear all request for a specific time interval
	 * 
	 * @param fromDate
	 * @param toDate
	 * @param states
	 * @param user
	 * @return
	 * @throws DatabaseException
	 */
	int clearRequest(Date fromDate, Date toDate, List<State> states, List<User> user) throws DatabaseException;
	
	/**
	 * Save state for a specific handler
	 * 
	 * @param ownerType
	 * @param ownerId
	 * @param actionId
	 * @param isEnabled
	 */
	public void saveHanlderState(String ownerType, String ownerId, String actionId, boolean isEnabled);
	
	/**
	 * Remove a handler, along with its associated data
	 * 
	 * @param ownerType
	 * @param ownerId
	 * @param actionId
	 */
	public void removeHandler(String ownerType, String ownerId, String actionId);
	
	/**
	 * Check whether a handler is enabled
	 * @param cloudGroupId
	 * @param handlerId
	 * @return
	 */
	public Map<String, Boolean> isHandlerEnabledForCloud(String cloudGroupId, String handlerId);
	
	/**
	 * Check whether a handler is enabled
	 * @param projectId
	 * @param handlerId
	 * @return
	 */
	public Map<String, Boolean> isHandlerEnabledForProject(
			String projectId, String handlerId);
	
	/**
	 * Get a list ids which represents the request handler
	 * 
	 * @param ownerType
	 * @param ownerId
	 * @return
	 */
	public List<String> getAllActionIds(String ownerType, String ownerId);
	
}
