package com.ibm.cfs.services.requests;

import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.RequestLifecycleException;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.RequestEvent;
import com.ibm.cfs.core.resources.requests.DefaultRequest;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.RequestHandler;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.core.resources.requests.State;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.RequestStore;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.requests.osgi.DSRequestHandlers;
import com.ibm.cfs.util.LockableSemaphore;
import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Provides Operations used to maintain the Request lifecycle.
 */
class RequestLifecycleServicesImpl implements RequestLifecycleServices, EventSource<RequestEvent> {

    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final ProductInfo PRODUCT = ProductInfo.getInstance();

    private static final LockableSemaphore writeLock = new LockableSemaphore();
    
    private List<EventListener<RequestEvent>> listeners;

    // The instance of the request manager.
    private RequestStore requestStore;

    // The instance of the user store
    private UserStore userManager;

    private ProjectServices projectServices;

    // The instance of the operation handler manager used to access different
    // executor implementations.
    private RequestHandlerManager handlers;

    // The context for the user.
    private CFSContext context;

    // The user's locale derived from the current context
    private Locale locale;

    /**
     * Default constructor.
     * 
     * @param requestStore - The object used to persist and retrieve request data.
     */
    public RequestLifecycleServicesImpl(CFSContext context, RequestStore requestStore) {
        this.context = context;
        this.requestStore = requestStore;

        this.locale = this.context.getLocale();
        this.handlers = new DSRequestHandlers();
        this.listeners = new ArrayList<>();
    }

    /**
     * @see RequestLifecycleServices#getRequestHandlers()
     * @return - A list of the currently installed RequestHandlers that are visible.
     */
    @Override
    public List<RequestHandler> getRequestHandlers() {

        List<RequestHandler> visibleHandlers = new ArrayList<RequestHandler>();
        for ( RequestHandler rh : new ArrayList<RequestHandler>( this.handlers.asCollection() ) ) {
            if ( rh.isVisible() ) {
                visibleHandlers.add( rh );                
            }
        }
        
        return visibleHandlers;
    }

    /**
     * Creates the lifecycle actions on the handlers associated with the
     * specified owner.
     * 
     * @param ownerType - The type of the owner.
     * @param ownerId - The Id associated with the specified type.
     */
    @Override
    public void createLifecycleActions(String ownerType, String ownerId) {
        this.handlers.createLifecycleActions(ownerType, ownerId);
    }

    /**
     * Removes the lifecycle status on the handlers associated with the specified
     * owner.
     * 
     * @see RequestLifecycleServices#cleanLifecycleActions(String, String)
     * 
     * @param ownerType - The type of the owner.
     * @param ownerId - The Id associated with the specified type.
     */
    @Override
    public void cleanLifecycleActions(String ownerType, String ownerId) {
        this.handlers.removeLifecycleActions(ownerType, ownerId);
    }

    /**
     * Enables the specified actions for the specified owner type and owner
     * Id.
     * 
     * @param ownerType - The type of the owner.
     * @param ownerId - The Id associated with the specified type.
     * @param actionIds - The System action ids (SystemAction.getActionId()) for
     *        which lifecycle management should be enabled.
     * @throws ResourceDoesNotExistException - If the action does not exist.
     */
    @Override
    public void enableLifecycleForActions(String ownerType, String ownerId, List<String> actionIds)
        throws RequestLifecycleException {

        validateActionIds( actionIds );
        validateRoleToChangeActions(ownerType, ownerId);
        this.handlers.enableLifecycleForActions(ownerType, ownerId, actionIds);
    }

    /**
     * Disables the specified actions for the specified owner type and owner
     * Id.
     * 
     * @param ownerType - The type of the owner.
     * @param ownerId - The Id associated with the specified type.
     * @param actionIds - The System action ids (SystemAction.getActionId()) for
     *        which lifecycle management should be disabled.
     */
    @Override
    public void disableLifecycleForActions(String ownerType, String ownerId, List<String> actionIds)
        throws RequestLifecycleException {

        validateActionIds( actionIds );
        validateRoleToChangeActions(ownerType, ownerId);
        this.handlers.disableLifecycleForActions(ownerType, ownerId, actionIds);
    }

    /**
     * Check if the current user has approver rights to
     * set whether lifecycle actions are enabled or disabled.
     * @param ownerType
     * @param ownerId
     * @throws RequestLifecycleException
     */
    private void validateRoleToChangeActions(String ownerType, String ownerId) throws RequestLifecycleException {
        String username = this.context.getUser().getUsername();

        User approver =  this.userManager.getUser(username);
        if (approver == null) {
            throw new RequestLifecycleException(MESSAGES, "request.lifecycle.exception.not.approver",
                    new Object[] { username });            
        }
        
        boolean isAdminOrApprover = (approver.isAdmin() || approver.isApprover());
        					
        if (ownerType.equalsIgnoreCase("PROJECT")) {
            Project project = projectServices.getProjectByID(ownerId);
            User user = project.getMember(username);
        	isAdminOrApprover = isAdminOrApprover || user.getRole().equals(Role.OWNER);        	
        }
   	    
        if ( !isAdminOrApprover ) {
            throw new RequestLifecycleException(MESSAGES, "request.lifecycle.exception.not.approver",
                                                new Object[] { username });        	
        }
    }
    
    private void validateActionIds(List<String> actionIds) {
        List<String> unknowns = new ArrayList<>();
        for ( String actionId : actionIds ) {
            if ( this.handlers.getByActionId( actionId ) == null ) {
                unknowns.add( actionId );
            }
        }

        if ( !unknowns.isEmpty() ) {
            throw new ResourceDoesNotExistException( unknowns.toString(), this.locale );
        }
    }

    /**
     * Identifies if the given action has lifecycle management enabled for the
     * specified cloud or project.
     * 
     * @param cloudId - The Id of the cloud group.
     * @param projectId - The Id of the project.
     * @param systemAction - The SystemAction to be performed.
     */
    @Override
    public boolean requiresApproval(String cloudId, String projectId, SystemAction systemAction) throws RequestLifecycleException {

        // If we start with null parameter, quick exit with exception
        if ( systemAction == null ) {
            throw new IllegalArgumentException( MESSAGES.getString(this.locale, "illegal.argument.exception.action.null") );
        }

        // If reached here and there is an approver in the context, then no need to request again
        if ( this.context instanceof CFSApproverContext && ((CFSApproverContext)this.context).getApprover() != null ) {
            return false;
        }

        RequestHandler handler = handlers.getByActionId( systemAction.getActionId() );

        // If no handler, then no approval required
        if ( handler == null ) {
            return false;
        }

        // Get setting to see if approval is required
        Boolean result = null;

        if (!this.projectServices.isUseCloudApprovalPolicy(projectId)) {
        	result = handler.isEnabled( "PROJECT", projectId );
        } else {
        	result = handler.isEnabled( "CLOUDGROUP", cloudId );
        }
        if ( result == null ) {
            result = false;
        }
        
        return result;
    }

    /**
     * Returns all requests from the system.
     * 
     * @see RequestLifecycleServices#getRequests()
     * 
     * @return - A list containing all of the requests for the system.
     *
     */
    @Override
    public List<Request> getRequests() {
        return new ArrayList<Request>( this.requestStore.getRequests() );
    }

    /**
     * @see RequestLifecycleServices#getRequests(User, Boolean, String, Pagination) 
     */
    @Override
    public ArrayList<Request> getRequests(User filterByUser, Boolean filterToOpen, String filterByResource, Pagination pagination) {    	
    	return new ArrayList<Request>( requestStore.getRequests(filterByUser, filterToOpen, filterByResource, pagination));
    }
    
    
    
    /**
     * @see RequestLifecycleServices#getRequestByID(String) 
     * @return - A request that is associated with the specified request
     * number or <b>null</b> if the request could not be found.
     */
    @Override
    public Request getRequestByID(String requestNumber) {
        if ( requestNumber == null ) {
            throw new IllegalArgumentException(MESSAGES.getString(this.locale,
                "illegal.argument.exception.request.number.null"));
        }
        
        return this.requestStore.getRequestById(requestNumber);
    }

    /**
     * @see RequestLifecycleServices#getRequestsByUser(String)
     * @throws ResourceDoesNotExistException - If no user can be found for the
     * specified username.
     */
    @Override
    public List<Request> getRequestsByUser(String username) {
        User user = this.userManager.getUser(username);
        if ( user == null && !CFSContext.SYSTEM_USER.getUsername().equals(username) ) {
            throw new ResourceDoesNotExistException(username, this.locale);
        }

        List<Request> userRequests = new ArrayList<Request>();
        for ( Request request : this.requestStore.getRequests() ) {
            if ( username.equals( request.getRequestor().getUsername() ) ) {
                userRequests.add( request );
            }
        }

        return userRequests;
    }

    public String request(String cloudId, String projectId, SystemAction requestedAction, RequestParameters parameters) throws RequestLifecycleException {
        if (parameters == null) {
            parameters = new RequestParameters();
        }
        return this.request(cloudId, projectId, requestedAction, parameters.asCollection().toArray(new RequestParameters.RequestParameter[0]));
        
    }
    
    /**
     * @see RequestLifecycleServices#request(String, String, SystemAction, RequestParameters.RequestParameter...) 
     * @throws RequestLifecycleException - If an error occurs creating the
     * request.
     */
    @Override
    public String request(String cloudId, String projectId, SystemAction requestedAction,
                          RequestParameters.RequestParameter... parameters) throws RequestLifecycleException {

        // Check to see if the operation requires approval
        if ( !this.requiresApproval(cloudId, projectId, requestedAction) ) {
            return null;        	
        }

        // Create the request
        DefaultRequest request = new DefaultRequest(this.context, requestedAction, parameters);
        
        // Persist the request
        try {
            this.requestStore.createRequest( request );
        } catch ( DatabaseException e ) {
            
            throw new RequestLifecycleException(e, MESSAGES,
                "request.lifecycle.exception.error.creating.request", new Object[] { request.getName() });
        }

        this.notifyListeners(new RequestEvent(request, RequestEvent.Action.REQUEST_CREATION, this.context));
        
        return request.getId();
    }

    /**
     * @see RequestLifecycleServices#addComment(String, String) 
     * @throws ResourceDoesNotExistException - If the request does not exist.
     */
    @Override
    public void addComment(String requestId, String comment) throws RequestLifecycleException {
        DefaultRequest request = validateRequest( requestId );

        request.addComment( this.context.getUser(), comment );

        try {
            this.requestStore.updateRequest( request );
        } catch ( DatabaseException e ) {
            
            throw new RequestLifecycleException(e, MESSAGES, "request.lifecycle.exception.error.adding.comment",
                new Object[] { request.getName() });
        }

        this.notifyListeners(new RequestEvent(this.requestStore.getRequestById(requestId), RequestEvent.Action.REQUEST_COMMENT_ADD, this.context));
    }

    /**
     * @see RequestLifecycleServices#updateParameters(String, RequestParameters)
     * @throws ResourceDoesNotExistException - If the request does not exist.
     * @throws RequestLifecycleException - If someone other than the requester
     * or an administrator or an approver tries to update the parameters.
     */
    @Override
    public void updateParameters(String requestId, RequestParameters updatedParameters) throws RequestLifecycleException {
        DefaultRequest request = validateRequest( requestId );

        if ( updatedParameters == null ) {
            throw new IllegalArgumentException(MESSAGES.getString(this.locale,
                "illegal.argument.exception.parameters.null"));
        }

        String username = this.context.getUser().getUsername();
        // Requestor can also update the parameters
        RequestLifecycleException reason = canUserUpdateRequest( username, request, true );
        if ( reason != null ) {
            throw reason;
        }

        // Ensure that all of the updated parameters already exist.
        RequestParameters existingParameters = request.getRequestParameters();
        List<RequestParameters.RequestParameter> unknowns = new ArrayList<RequestParameters.RequestParameter>();
        for ( RequestParameters.RequestParameter parameter : updatedParameters.asCollection() ) {
            if ( existingParameters.contains( parameter.getName() ) ) {
                request.addRequestParameter( parameter );
            } else {
                unknowns.add( parameter );
            }
        }

        if ( !unknowns.isEmpty() ) {
            throw new RequestLifecycleException(MESSAGES,
                "request.lifecycle.exception.error.updating.unknown.parameters", new Object[] { unknowns.toString() });
        }

        // Add comment to request to identify who changed which parameters.
        try {
            request.addComment( this.context.getUser(),
                                MESSAGES.getString(this.locale,
                                    "comment.request.parameters.updated", new Object[] { updatedParameters.toString() }) );
            this.requestStore.updateRequest( request );
        } catch ( DatabaseException e ) {
            
            throw new RequestLifecycleException(e, MESSAGES,
                "request.lifecycle.exception.error.updating.parameters", new Object[] { request.getName() });
        }
    }

    /**
     * @see RequestLifecycleServices#approve(String)
     * @throws ResourceDoesNotExistException - If the request does not exist.
     * @throws RequestLifecycleException - If someone other than an
     * administrator or an approver tries to approve the request.
     * @throws DeploymentException - If the handler fails to carry out the
     * requested action.
     */
    @Override
    public void approve(String requestNumber) throws RequestLifecycleException, DeploymentException {
        DefaultRequest request = null;
        try {
            writeLock.acquireExclusive();

            
            request = checkResolutionPreRequisites( requestNumber, false );

            SystemAction action = request.getRequestedAction();
            RequestHandler handler = this.handlers.getByActionId( action.getActionId() );

            
            handler.approve( request );

            request.approve( this.context.getUser() );

            request.addComment(this.context.getUser(), MESSAGES.getString(this.locale, "comment.request.approved") );
           
            this.requestStore.updateRequest( request );

        } catch (RequestLifecycleException e){
           throw e;    
        } catch ( DeploymentException e ) {        	
            // For message CYX4557I the request is still recorded as approved
            if (e.getLocalizedMessage().contains("CYX4557I")) {
            	e.getLocalizedMessage();
            	request.approve( this.context.getUser() );
                request.addComment(this.context.getUser(), MESSAGES.getString(this.locale, "comment.request.approved") );            	
                this.requestStore.updateRequest( request );
            }
            throw e;
        } catch ( DatabaseException e ) {
            
            throw new RequestLifecycleException(e, MESSAGES, "error.approving.request", new Object[] { request.getName() });
        } catch ( Exception e ) {
            if ( request == null && e instanceof RuntimeException ) {
                throw (RuntimeException) e;
            }
            if ( e instanceof LocalizableException ) {
                LocalizableException le = (LocalizableException) e;
                String message = le.getLocalizedMessage( this.locale );
                String explanation = le.getExplanation( this.locale );
                String response = le.getResponse( this.locale );

                throw new RequestLifecycleException(e, MESSAGES, "error.approving.request", new Object[] {
                    request.getName(), message, explanation, response });
            }

            Log.getInstance().log( Level.SEVERE, e.getLocalizedMessage(), e );
            throw new RequestLifecycleException(e, MESSAGES, "exception.approving.request",
                new Object[] { request.getName() });
        } finally {
            writeLock.releaseExclusive();
        }

        this.notifyListeners(new RequestEvent(this.requestStore.getRequestById(requestNumber), RequestEvent.Action.REQUEST_APPROVAL, this.context));
    }

    /**
     * @see RequestLifecycleServices#reject(String)
     * @throws ResourceDoesNotExistException - If the request does not exist.
     * @throws RequestLifecycleException - If someone other than an
     * administrator or an approver tries to deny the request.
     */
    @Override
    public void reject(String requestNumber) throws RequestLifecycleException {

        DefaultRequest request = checkResolutionPreRequisites( requestNumber, false );

        SystemAction action = request.getRequestedAction();
        RequestHandler handler = this.handlers.getByActionId( action.getActionId() );

        try {
            request.reject( this.context.getUser() );
            this.requestStore.updateRequest( request );
        } catch ( DatabaseException e ) {
            
            throw new RequestLifecycleException(e, MESSAGES, "error.denying.request", new Object[] { request.getName() });
        }

        try {
            handler.reject( request );
        } catch ( Exception e ) {
            // Restore the previous state of the request
            restoreState( request, "error.denying.request" );

            if ( e instanceof LocalizableException ) {
                LocalizableException le = (LocalizableException) e;
                String message = le.getLocalizedMessage( this.locale );
                String explanation = le.getExplanation( this.locale );
                String response = le.getResponse( this.locale );

                throw new RequestLifecycleException(e, MESSAGES, "error.denying.request", new Object[] {
                    request.getName(), message, explanation, response });
            }

            Log.getInstance().log( Level.SEVERE, e.getLocalizedMessage(), e );
            throw new RequestLifecycleException(e, MESSAGES, "exception.denying.request",
                new Object[] { request.getName() });
        }
        try {
            request = this.requestStore.getRequestById(requestNumber);
            request.addComment( this.context.getUser(),
                                MESSAGES.getString(this.locale, "comment.request.rejected") );
            this.requestStore.updateRequest(request);
        } catch (DatabaseException e) {
            throw new RequestLifecycleException(e, MESSAGES, "error.denying.request", new Object[] { request.getName() });

        }

        this.notifyListeners(new RequestEvent(this.requestStore.getRequestById(requestNumber), RequestEvent.Action.REQUEST_DENIAL, this.context));
    }

    /**
     * @see RequestLifecycleServices#withdraw(String) 
     * @throws ResourceDoesNotExistException - If the request does not exist.
     * @throws RequestLifecycleException - If someone other than the requestor
     * or an administrator tries to withdraw the request.
     */
    @Override
    public void withdraw(String requestNumber) throws RequestLifecycleException {
        DefaultRequest request = checkResolutionPreRequisites( requestNumber, true );

        SystemAction action = request.getRequestedAction();
        RequestHandler handler = this.handlers.getByActionId( action.getActionId() );

        try {
            request.withdraw( this.context.getUser() );
            this.requestStore.updateRequest( request );
        } catch ( DatabaseException e ) {
            
            throw new RequestLifecycleException(e, MESSAGES, "error.withdrawing.request", new Object[] { request.getName() });
        }

        try {
            handler.withdraw( request );
        } catch ( Exception e ) {
            // Restore the previous state of the request
            restoreState( request, "error.withdrawing.request" );

            if ( e instanceof LocalizableException ) {
                LocalizableException le = (LocalizableException) e;
                String message = le.getLocalizedMessage( this.locale );
                String explanation = le.getExplanation( this.locale );
                String response = le.getResponse( this.locale );

                throw new RequestLifecycleException(e, MESSAGES, "error.withdrawing.request", new Object[] {
                    request.getName(), message, explanation, response });
            }

            Log.getInstance().log( Level.SEVERE, e.getLocalizedMessage(), e );
            throw new RequestLifecycleException(e, MESSAGES, "exception.withdrawing.request",
                new Object[] { request.getName() });
        }
        
        try
        {
            request = this.requestStore.getRequestById(requestNumber);
            request.addComment( this.context.getUser(),
                                MESSAGES.getString(this.locale, "comment.request.withdrawn" ) );
            this.requestStore.updateRequest(request);
        }
        catch (DatabaseException e)
        {
            throw new RequestLifecycleException(e, MESSAGES, "error.withdrawing.request", new Object[] { request.getName() });
        }

        this.notifyListeners(new RequestEvent(this.requestStore.getRequestById(requestNumber), RequestEvent.Action.REQUEST_WITHDRAWAL, this.context));
    }

    /**
     * Attempts to restore the state of the specified request to its previous value.
     * @throws RequestLifecycleException 
     */
    private void restoreState(DefaultRequest request, String msgid) throws RequestLifecycleException {
        try {
            request.restoreState();
            this.requestStore.updateRequest( request );
        } catch ( DatabaseException e1 ) {
            throw new RequestLifecycleException(e1, MESSAGES, msgid,
                new Object[] { request.getName() });
        }
    }

    @Override
    public void reopen( String requestNumber ) throws RequestLifecycleException {
        DefaultRequest request = validateRequest( requestNumber );
        // Get the user that wants to perform the operation
        String username = this.context.getUser().getUsername();

        RequestLifecycleException reason = checkReOpenPreRequisites( username, request );
        if ( reason != null ) {
            throw reason; 
        }

        SystemAction action = request.getRequestedAction();
        RequestHandler handler = this.handlers.getByActionId( action.getActionId() );
        
        try {
            handler.reopen( request );
        } catch ( Exception e ) {
            if ( e instanceof LocalizableException ) {
                LocalizableException le = (LocalizableException) e;
                String message = le.getLocalizedMessage( this.locale );
                String explanation = le.getExplanation( this.locale );
                String response = le.getResponse( this.locale );

                throw new RequestLifecycleException(e, MESSAGES, "error.reopening.request", new Object[] {
                    request.getName(), message, explanation, response });
            }

            Log.getInstance().log( Level.SEVERE, e.getLocalizedMessage(), e );
            throw new RequestLifecycleException(e, MESSAGES, "exception.reopening.request",
                new Object[] { request.getName() });
        }

        request.reopen();

        try {
            request.addComment(this.context.getUser(), MESSAGES.getString( this.locale, "comment.request.reopened" ) );
            this.requestStore.updateRequest(request);
        } catch (DatabaseException e) {
            
            throw new RequestLifecycleException(e, MESSAGES, "error.reopening.request", new Object[] { request.getName() });
        }

        this.notifyListeners(new RequestEvent(this.requestStore.getRequestById(requestNumber), RequestEvent.Action.REQUEST_REOPEN, this.context));
    }

    @Override
    public void cancel(String requestNumber, String reason) {
        DefaultRequest request = validateRequest( requestNumber );

        request.withdraw( this.context.getUser() );
        // Record the cancellation and its reason as a system comment.
        String comment = MESSAGES.getString(this.locale, "comment.request.canceled");
        if ( reason == null || reason.trim().equals( "" ) ) {
            reason = MESSAGES.getString(this.locale, "comment.request.canceled.no.reason");
        }
        
        request.addComment( CFSContext.SYSTEM_USER, comment + " " + reason );
        
        this.requestStore.updateRequest( request );

        this.notifyListeners(new RequestEvent(this.requestStore.getRequestById(requestNumber), RequestEvent.Action.REQUEST_WITHDRAWAL, CFSContext.SYSTEM_CONTEXT));

    }

    /**
     * Validates that the current user may resolve the request and switches the
     * request to an approver context for that user.
     * @throws RequestLifecycleException 
     */
    private DefaultRequest checkResolutionPreRequisites( String requestNumber, boolean withdrawal ) throws RequestLifecycleException {

        DefaultRequest request = validateRequest( requestNumber );
        // Get the user that wants to perform the operation
        String username = this.context.getUser().getUsername();

        RequestLifecycleException reason = canUserUpdateRequest( username, request, withdrawal );
        if ( reason != null ) {
            throw reason;
        }

        // Set the context to the configured user.
        User approver = this.userManager.getUser( username );

        CFSApproverContext approverContext = new CFSApproverContext( request.getRequestContext(), approver );
        request.setRequestContext( approverContext );

        return request;
    }

    /**
     * Verifies if the given user has the necessary rights and/or appropriate request state to update the given request.
     *
     * @param username User that wants to update the given request (Cannot be null).
     * @param request - Request to be changed (Cannot be null).
     * @param allowRequestor Flag indicating if the operation is retractable -a.k.a withdrawal- and thus the requestor can invoke it if the request has
     *            not been accepted/rejected.
     * @return An exception describing why the user cannot update the request if any, null otherwise.
     */
    private RequestLifecycleException canUserUpdateRequest( String username, Request request, boolean allowRequestor ) {
        State state = request.getState();
        if ( state != State.PENDING && state != State.REJECTED ) {
            return new RequestLifecycleException(MESSAGES, "request.lifecycle.exception.request.already.resolved",
                                            new Object[] { request.getName(), state });
        }

        User modifier = this.userManager.getUser( username );
        if ( modifier == null ) {
            return new RequestLifecycleException(MESSAGES, "request.lifecycle.exception.unknown.user",
                new Object[] { username, PRODUCT.getShortname() });
        }

        if ( state == State.PENDING ) {
            boolean isAdminOrApprover = modifier.isAdmin() || modifier.isApprover();
            boolean isRepentedRequestor = allowRequestor && modifier.equals( request.getRequestor() );

            if ( !isAdminOrApprover && !isRepentedRequestor ) {
                return new RequestLifecycleException(MESSAGES, "request.lifecycle.exception.not.approver",
                    new Object[] { username });
            }
        }

        if ( state == State.REJECTED ) {
            // Only request owner can modify a rejected request; approving or rejecting it also
            // takes approver rights.
            if ( !modifier.equals( request.getRequestor() )
                    || ( !allowRequestor && !modifier.isAdmin() && !modifier.isApprover() ) ) {
                return new RequestLifecycleException(MESSAGES, "request.lifecycle.exception.not.requester",
                    new Object[] { username, request.getId() });
            }
        }

        return null;
    }
    
    /**
     * Verifies if the given user has the necessary rights and/or appropriate request state to re-open the given request.
     *
     * @param username User that wants to update the given request (Cannot be null).
     * @param request - Request to be changed (Cannot be null).
     * @return An exception describing why the user cannot re-open the request if any, null otherwise.
     * @throws RequestLifecycleException - If the request is not in the rejected state.
     */
    private RequestLifecycleException checkReOpenPreRequisites( String username, Request request ) throws RequestLifecycleException {
        State state = request.getState();
        if ( state != State.REJECTED ) {
            // Only rejected requests can be re-opened.
            throw new RequestLifecycleException(MESSAGES, "request.lifecycle.exception.request.cannot.be.reopened",
                                                new Object[] { request.getName(), state, State.REJECTED });
        }

        User modifier = this.userManager.getUser( username );
        if ( modifier == null ) {
            return new RequestLifecycleException(MESSAGES, "request.lifecycle.exception.unknown.user",
                new Object[] { username, PRODUCT.getShortname() });
        }

        boolean isRepentedRequestor = modifier.equals( request.getRequestor() );
        if ( !isRepentedRequestor ) {
            return new RequestLifecycleException(MESSAGES, "request.lifecycle.exception.not.requestor",
                                                 new Object[] { username });
        }

        return null;
    }
    /**
     * Validates that the given request is valid.
     * 
     * @param request - The request number of interest.
     * @return DefaultRequest - The requested operation
     */
    private DefaultRequest validateRequest(String request) {
        DefaultRequest requestObj = this.requestStore.getRequestById( request );

        if ( requestObj == null ) {
            throw new ResourceDoesNotExistException( request, this.locale );
        }

        return requestObj;
    }

    /**
     * @see RequestLifecycleServices#setUserStore(UserStore) 
     */
    public void setUserStore(UserStore userstore) {
        this.userManager = userstore;
    }

    /**
     * @see RequestLifecycleServices#setProjectServices(ProjectServices) 
     */
    public void setProjectServices(ProjectServices projectServices) {
        this.projectServices = projectServices;
    }
    
    
    @Override
    public void addEventListener(EventListener<RequestEvent> listener) {
        this.listeners.add(listener);
    }
    
    @Override
    public void notifyListeners(RequestEvent event) {
        for (EventListener<RequestEvent> listener : this.listeners) {
            listener.notify(event);
        }
    }
    
    @Override
    public void removeEventListener(EventListener<RequestEvent> listener) {
        this.listeners.remove(listener);
    }


	@Override
	public RequestParameters getDefaultParameters( Resource parameterSubject ) {
	    if ( parameterSubject == null ) {
	        throw new IllegalArgumentException(MESSAGES.getString(this.locale, "illegal.argument.resource.null"));
	    }
		RequestParameters defaultParameters = new RequestParameters();
		//Add resource type
        String subjectType = parameterSubject.getResourceType();
		defaultParameters.addParameter("type", subjectType);
		//Add resource name
		defaultParameters.addParameter( subjectType + "Name", parameterSubject.getName() );
		defaultParameters.addParameter( subjectType, parameterSubject.getId() );
		
		return defaultParameters;
	}
	
	@Override
	public void reopen( String requestNumber, RequestParameters updatedParameters ) throws RequestLifecycleException {
		reopen( requestNumber );
		if ( updatedParameters != null && updatedParameters.asCollection().size() > 0 ) {
			updateParameters( requestNumber, updatedParameters );
		}
	}

    @Override
    public void deleteRequest(String requestId) throws RequestLifecycleException {
        try {
            this.requestStore.deleteRequest(requestId);
        } catch (DatabaseException e) {
            
            throw new RequestLifecycleException(e, MESSAGES, "request.lifecycle.exception.error.deleting.request", new Object[] {requestId});
        }
    }

    @Override
    public void clearRequests(Date start, Date end, List<State> state ) throws RequestLifecycleException {
        try {
    		String username = this.context.getUser().getUsername();
    		User curUser = this.userManager.getUser(username);
    		if (curUser == null) {
    			throw new RequestLifecycleException(MESSAGES, "request.lifecycle.exception.error.clearing.requests");
    		}
    		
    		// if the user is not an admin or approver, then only that user's requests should be
    		// cleared.
    		List<User> userList = new ArrayList<User>();
    		if (!curUser.isAdmin() && !curUser.isApprover()) {
    			userList.add(curUser);
    		}
    		
    		this.requestStore.clearRequest(start, end, state, userList);
        } catch (DatabaseException e) {
            throw new RequestLifecycleException(e, MESSAGES, "request.lifecycle.exception.error.clearing.requests");
        }
    }

	@Override
	public List<Request> exportRequests(String username, Date start, Date end, List<State> state)
			throws RequestLifecycleException {
		// get the user for the login
		User curUser = this.userManager.getUser(username);
		if (curUser == null) {
			throw new RequestLifecycleException(MESSAGES, "bad.request.exception.user.does.not.exist", new Object[] {username});	
		}
		
		// if the user is not an admin or approver, then only that user's requests should be
		// exported.
		List<User> userList = new ArrayList<User>();
		if (!curUser.isAdmin() && !curUser.isApprover()) {
			userList.add(curUser);
		}

	   	List<Request> userRequests = new ArrayList<Request>();
	    userRequests.addAll(this.requestStore.exportRequests(userList, state, start, end));
	   	
		return userRequests;
	}

	public void setContext(CFSContext context) {
		this.context = context;		
	}
	
}
