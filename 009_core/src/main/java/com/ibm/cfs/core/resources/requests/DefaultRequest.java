package com.ibm.cfs.core.resources.requests;

import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.UserEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Default implementation of a request. Allows administrators to approve/reject
 * the request
 */
public class DefaultRequest implements Request {
	// Internal Fields
	private SystemAction trigger;
	/**
	 * Only the addComment and clearComments methods change this list; getComments hands out a
	 * read-only view of it.
	 */
	private final List<Comment> comments;
	private Date requestedDate;
	private CFSContext requestContext;
	private String id;
	private String description;
	private User resolver;
	private Date resolutionDate;
	private State state;
	private RequestParameters parameters;
	/**
	 * saveState writes this snapshot and restoreState reads it back. It holds a single level, so
	 * each saveState replaces the previous one.
	 */
	private User saveResolver;
	private Date saveResolutionDate;
	private State saveState;
	private Date saveRequestedDate;

	/**
	 * toString gives the attribute name; for example, REQUESTDATE gives "requestDate".
	 */
	public static enum Attribute {
		ID("id"), REQUESTOR("requestor"), STATE("state"), ACTION("action"), REQUESTDATE("requestDate");

		private Attribute(String attribute) {
			this.attribute = attribute;
		}

		private String attribute;

		public String toString() {
			return this.attribute;
		}
	}

	/**
	 * Constructor
	 * 
	 * @param requestContext
	 *            The current context of the CFSSystem
	 * @param trigger
	 *            The requested action
	 * @param parameters
	 *            The parameters required for the requested action
	 */
	public DefaultRequest(CFSContext requestContext, SystemAction trigger, RequestParameters parameters) {
		// The varargs constructor runs the null checks and sets the defaults; its empty parameter
		// set is then replaced by the one given here.
		this(requestContext, trigger);
		this.parameters = parameters;
	}

	/**
	 * requestContext and trigger must not be null. A new request is PENDING, dated now and has no
	 * comments; it has no id until setId is called.
	 */
	public DefaultRequest(CFSContext requestContext, SystemAction trigger,
			RequestParameters.RequestParameter... parameters) {
		if (requestContext == null) {
			throw new IllegalArgumentException(
					Messages.getInstance().getString("illegal.argument.exception.null.context"));
		}
		if (trigger == null) {
			throw new IllegalArgumentException(
					Messages.getInstance().getString("illegal.argument.exception.null.trigger"));
		}
		this.requestContext = requestContext;
		this.trigger = trigger;
		this.comments = new ArrayList<Comment>();
		this.requestedDate = new Date();
		this.state = State.PENDING;
		this.parameters = new RequestParameters(parameters);
	}

	@Override
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		// Built from the action's localized toString, so the name can differ between locales.
		return this.getRequestedAction().toString();
	}

	/**
	 * Returns the action that was requested
	 * 
	 * @return The action that was requested
	 */
	@Override
	public SystemAction getRequestedAction() {
		return this.trigger;
	}

	/**
	 * Sets the action that was requested
	 * 
	 * @param trigger
	 *            The action that was requested
	 */
	public void setRequestedAction(SystemAction trigger) {
		this.trigger = trigger;
	}

	/**
	 * Returns the description of the request
	 * 
	 * @return The description of the request
	 */
	@Override
	public String getDescription() {
		return this.description;
	}

	/**
	 * Sets the description of the request
	 * 
	 * @param description
	 *            The description of the request
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the {@link User} who requested the popular resource.
	 * 
	 * @return The User who performed the request
	 */
	@Override
	public User getRequestor() {
		// The requestor is read from the context rather than stored, so it follows any later
		// setRequestContext.
		if (this.requestContext != null) {
			return this.requestContext.getUser();
		}
		return null;
	}

	/**
	 * Returns the {@link User} who resolved the popular resource.
	 * 
	 * @return The User who resolved the request
	 */
	@Override
	public User getResolver() {
		return this.resolver;
	}

	/**
	 * Sets the resolver of the resource
	 * 
	 * @param resolver
	 *            The User who resolved the request
	 */
	public void setResolver(User resolver) {
		this.resolver = resolver;
	}

	/**
	 * Returns the list of comments for the popular resource.
	 * 
	 * @return A List of the comments on the request
	 */
	@Override
	public List<Comment> getComments() {
		// This is a read-only view, not a copy, so comments added later show through it.
		return Collections.unmodifiableList(this.comments);
	}

	/**
	 * Returns the requested date for the resource.
	 * 
	 * @return The requested date for the request
	 */
	@Override
	public Date getRequestedDate() {
		if (this.requestedDate == null) {
			return null;
		}
		// Returns a copy, so callers cannot change the stored date through it.
		return new Date(this.requestedDate.getTime());
	}

	/**
	 * Sets the requested date for the request
	 * 
	 * @param requestedDate
	 *            The requested date for the request
	 */
	public void setRequestedDate(Date requestedDate) {
		this.requestedDate = requestedDate;
	}

	/**
	 * Returns the date that the request was resolved on
	 * 
	 * @return The date that the request was resolved on
	 */
	@Override
	public Date getResolutionDate() {
		if (this.resolutionDate == null) {
			return null;
		}
		return new Date(this.resolutionDate.getTime());
	}

	public void setResolutionDate(Date resolutionDate) {
		this.resolutionDate = resolutionDate;
	}

	/**
	 * Returns the current state of the request
	 * 
	 * @return The current state of the request
	 */
	@Override
	public State getState() {
		return state;
	}

	/**
	 * Sets the current state of the request
	 * 
	 * @param state
	 *            The current state of the request
	 */
	public void setState(State state) {
		this.state = state;
	}

	/**
	 * Adds a comment to the request with the current time
	 * 
	 * @param user
	 *            The user adding the comment
	 * @param comment
	 *            The comment to be added to the request
	 */
	@Override
	public void addComment(User user, String comment) {
		if (user == null) {
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.exception.null.user"));
		}
		if (user.getUsername() == null) {
			throw new IllegalArgumentException(
					Messages.getInstance().getString("illegal.argument.exception.null.username"));
		}
		// Only the username is kept with the comment; the comment text itself may be null.
		this.comments.add(new Comment(user.getUsername(), comment));
	}

	/**
	 * Adds a comment to the request
	 * 
	 * @param comment
	 *            The comment to be added to the request
	 */
	public void addComment(Comment comment) {
		if (comment == null) {
			throw new IllegalArgumentException(
					Messages.getInstance().getString("illegal.argument.exception.null.comment"));
		}
		this.comments.add(comment);
	}

	/**
	 * Removes all comments from the request
	 */
	public void clearComments() {
		this.comments.clear();
	}

	/**
	 * Changes the state of the request to indicate it was approved
	 * 
	 * @param approver
	 *            Approver of the request
	 */
	public void approve(User approver) {
		// Takes the snapshot first so that restoreState can undo this transition.
		this.saveState();
		// approver is dereferenced only for USER_DELETION requests, where its username is compared
		// with the "username" parameter.
		if (this.trigger == UserEvent.Action.USER_DELETION
				&& approver.getUsername().equals(this.parameters.getValue(RequestParameters.USER_NAME))) {
			// a user approving the deletion of their own account is not kept as resolver
		} else {
			this.resolver = approver;
		}
		// The current state is not checked, so a request in any state can be moved to APPROVED.
		this.state = State.APPROVED;
		this.resolutionDate = new Date();
	}

	/**
	 * Changes the state of the request to indicate it was rejected
	 * 
	 * @param denier
	 *            The denier of the request
	 */
	public void reject(User denier) {
		this.saveState();
		this.resolver = denier;
		this.state = State.REJECTED;
		this.resolutionDate = new Date();
	}

	/**
	 * Changes the state of the request to indicate it was withdrawn by the requestor
	 * 
	 * @param withdrawer
	 *            The user withdrawing the request
	 */
	public void withdraw(User withdrawer) {
		this.saveState();
		this.resolver = withdrawer;
		this.state = State.WITHDRAWN;
		this.resolutionDate = new Date();
	}

	/**
	 * Changes the state of the request back to pending
	 */
	public void reopen() {
		// Clears the resolution and resets the requested date to now, so the request reads as
		// newly made. canReopen is not consulted here.
		this.saveState();
		this.state = State.PENDING;
		this.resolutionDate = null;
		this.resolver = null;
		this.requestedDate = new Date();
	}

	public void addRequestParameter(String name, String value) {
		// A parameter with the same name replaces the existing one.
		this.parameters.addParameter(name, value);
	}

	public void addRequestParameter(RequestParameters.RequestParameter requestParameter) {
		this.parameters.addParameter(requestParameter);
	}

	public void setRequestParameters(RequestParameters params) {
		this.parameters = params;
	}

	/**
	 * Gets the parameters for the request
	 * 
	 * @return The parameters for the requested action
	 */
	@Override
	public RequestParameters getRequestParameters() {
		return this.parameters;
	}

	/**
	 * Returns the context for the request
	 * 
	 * @return The context for the request
	 */
	@Override
	public CFSContext getRequestContext() {
		return requestContext;
	}

	/**
	 * Sets the context for the request
	 * 
	 * @param requestContext
	 *            The context for the request
	 */
	public void setRequestContext(CFSContext requestContext) {
		this.requestContext = requestContext;
	}

	@Override
	public String getResourceType() {
		return ResourceType.REQUEST.toString();
	}

	/**
	 * Comments and parameters are not part of the snapshot.
	 */
	public void saveState() {
		this.saveResolver = this.resolver;
		this.saveResolutionDate = this.resolutionDate;
		this.saveState = this.state;
		this.saveRequestedDate = this.requestedDate;
	}

	/**
	 * If saveState has never been called, this sets state, resolver and both dates to null.
	 */
	public void restoreState() {
		this.resolver = this.saveResolver;
		this.resolutionDate = this.saveResolutionDate;
		this.state = this.saveState;
		this.requestedDate = this.saveRequestedDate;
	}

	@Override
	public boolean canReopen() {
		// Only a rejected request can be reopened; approved and withdrawn requests cannot.
		return this.getState().equals(State.REJECTED);
	}
}
