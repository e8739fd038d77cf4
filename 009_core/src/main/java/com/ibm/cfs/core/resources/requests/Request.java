package com.ibm.cfs.core.resources.requests;

import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.User;

import java.util.Date;
import java.util.List;

/**
 * Resource that represents a request to perform an action that may required
 * authorization
 */

public interface Request extends Resource {

	/**
	 * Returns the action that was requested
	 * 
	 * @return The action that was requested
	 */
	SystemAction getRequestedAction();

	/**
	 * Returns the parameters of the request
	 * 
	 * @return The request parameters
	 */
	RequestParameters getRequestParameters();

	/**
	 * Returns the description of the request
	 * 
	 * @return The description of the request
	 */
	String getDescription();

	/**
	 * Returns the {@link User} who requested the popular resource.
	 * 
	 * @return The User who performed the request
	 */
	User getRequestor();

	/**
	 * Returns the {@link User} who resolved the popular resource.
	 * 
	 * @return The User who resolved the request
	 */
	User getResolver();

	/**
	 * Returns the list of comments for the popular resource.
	 * 
	 * @return A List of the comments on the request
	 */
	List<Comment> getComments();

	/**
	 * Returns the requested date for the resource.
	 * 
	 * @return The requested date for the request
	 */
	Date getRequestedDate();

	/**
	 * Returns the date that the request was resolved on
	 * 
	 * @return The date that the request was resolved on
	 */
	Date getResolutionDate();

	/**
	 * Returns the current state of the request
	 * 
	 * @return The current state of the request
	 */
	State getState();

	/**
	 * Adds a comment to the request
	 * 
	 * @param user
	 *            The user adding the comment
	 * @param comment
	 *            The comment to be added to the request
	 */
	void addComment(User user, String comment);

	/**
	 * The context the request was made in; DefaultRequest takes the requestor's User from it.
	 */
	CFSContext getRequestContext();

	/**
	 * Whether the request may be put back to pending. In DefaultRequest this is true only for
	 * REJECTED requests.
	 */
	boolean canReopen();
}
