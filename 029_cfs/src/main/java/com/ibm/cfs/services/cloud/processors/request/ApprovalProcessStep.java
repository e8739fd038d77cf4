/*
 * Holds back volume create, update and delete requests that an approval policy covers. It maps the
 * HTTP method to a volume action and asks the request lifecycle services whether that action needs
 * approval for the cloud. If so, it files an approval request carrying the call's details and
 * throws ApprovalRequiredException with the new request ID, so no later step runs. Requests that
 * need no approval pass through unchanged. setContext must be called before
 * setRequestLifecycleServiceFactory, because the latter builds the services from the stored
 * context.
 */
package com.ibm.cfs.services.cloud.processors.request;

import com.ibm.cfs.app.services.BillingServicesFactory;
import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.app.services.RequestLifecycleServicesFactory;
import com.ibm.cfs.app.services.exceptions.ApprovalRequiredException;
import com.ibm.cfs.app.services.exceptions.OpenStackException;
import com.ibm.cfs.app.services.exceptions.ProcessorException;
import com.ibm.cfs.app.services.exceptions.RequestLifecycleException;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.events.OpenstackEvent;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.api.OpenStackAPIRequest;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * requests are blocked at this processing step if the policy exists for the request type (from SystemAction) and the 
 * cloud service. the remaining steps in the chain of request processors are stopped in this case, as well. 
 * ApprovalRequiredException thrown with the requestID to perform the operation, while retrieving the appropriate 
 * message text based on the context locale.  
 *
 */
public class ApprovalProcessStep implements ProcessingStep {

	/**
	 * Stored by setContext; it supplies the locale for the approval exception and is used to
	 * create the lifecycle services.
	 */
	private CFSContext context;
	private RequestLifecycleServices requestServices;
	private static final LocalizedMessages MESSAGES = Messages.getInstance();	

	@Override
	public OpenStackAPIRequest process(OpenStackAPIRequest request) throws ProcessorException {
		//Get cloudId, projectId(endPoint), requestBody
		String cloudId = request.getCloudId();
		String endpointId = request.getEndpointId();
		String resourceURI = request.getResourceURI();
		String authority = request.getAuthority();
		String scheme = request.getScheme();
		String requestBody = request.getRequestBody();
		
		// Stays null for any method other than POST, PUT or DELETE, such as GET; that null action
		// is still passed to the policy check.
		OpenstackEvent.Action systemAction = null;
		switch(request.getRequestType()){
		case POST:  systemAction = OpenstackEvent.Action.VOLUME_POST; 
					break;
		case PUT:   systemAction = OpenstackEvent.Action.VOLUME_UPDATE; 
					break;
		case DELETE:  systemAction = OpenstackEvent.Action.VOLUME_DELETE; 
					break;
		default:
					break;
		}
		
		String requestId = null;
		try {
			// An empty project ID is passed both to this policy check and when filing the request
			// below.
			if(checkApprovalRequired(cloudId, "", systemAction)){
				//If the methodType is only GET then return the request
				if(request.getRequestType() == OpenStackAPIRequest.RequestType.GET){
					return request;
				}
				
				//Add the individual request parameter to RequestParameters bases on the systemAction
				RequestParameters parameters = new RequestParameters();
				// POST and PUT record the request body along with the addressing fields; DELETE
				// records only the addressing fields.
				switch(systemAction){
					case VOLUME_POST:
									 parameters.addParameter("cloudId", cloudId);
									 parameters.addParameter("endpointId", endpointId);
									 parameters.addParameter("resourceUri", resourceURI);
									 parameters.addParameter("authority", authority);
									 parameters.addParameter("scheme", scheme);
									 parameters.addParameter("requestBody", requestBody);
									 break;
					case VOLUME_DELETE:
									 parameters.addParameter("cloudId", cloudId);
									 parameters.addParameter("endpointId", endpointId);
									 parameters.addParameter("resourceUri", resourceURI);
									 parameters.addParameter("authority", authority);
									 parameters.addParameter("scheme", scheme);
									 break;
					case VOLUME_UPDATE:
									 parameters.addParameter("cloudId", cloudId);
									 parameters.addParameter("endpointId", endpointId);
									 parameters.addParameter("resourceUri", resourceURI);
									 parameters.addParameter("authority", authority);
									 parameters.addParameter("scheme", scheme);
									 parameters.addParameter("requestBody", requestBody);
									 break;
					default:
									 break;
				}
				// The returned ID identifies the pending approval request and is carried in the
				// exception, so the caller can refer to it.
				requestId = requestServices.request(cloudId, "", (SystemAction) (Object) systemAction, parameters);
				// Thrown on every approval-required path, so in that case no request is returned
				// and the remaining steps do not run.
				throw new ApprovalRequiredException(context.getLocale(), requestId);
			}
		} catch (RequestLifecycleException e1) {
			throw new ProcessorException(e1, MESSAGES, "exception.openstack.error.sending.approval.request",
					new Object[] { requestBody });
		} catch (OpenStackException e) {
			throw new ProcessorException(e,MESSAGES, "exception.openstack.error.sending.approval.request",
					new Object[] { requestBody });
		}
		
		return request;
	}
	
	/**
	 * Turns a lifecycle failure during the policy lookup into an OpenStackException naming the
	 * cloud and project, which process then rewraps as a ProcessorException.
	 */
	private boolean checkApprovalRequired(String cloudId, String projectId, OpenstackEvent.Action systemAction) throws OpenStackException {
		boolean requireApproval = false;
		try {
			requireApproval = requestServices.requiresApproval(cloudId, projectId, (SystemAction) (Object) systemAction);
		} catch (RequestLifecycleException e) {
			throw new OpenStackException(e, MESSAGES, "exception.openstack.error.checking.approval.policy", new Object[] {
					cloudId, projectId });
		}
		return requireApproval;
	}

	/**
	 * Billing is not used by this step, so the factory is ignored.
	 */
	@Override
	public void SetBillingServicesFactory(
			BillingServicesFactory billingServicesFactory) {
		
	}

	@Override
	public void setContext(CFSContext context) {
		this.context = context;
	}

	@Override
	public void setRequestLifecycleServiceFactory(
			RequestLifecycleServicesFactory requestServicesFactory) {
		// Builds the services from the current context, so setContext must already have been
		// called for this request; a new services object is created on each call.
		requestServices = requestServicesFactory.newRequestLifecycleServices(context);
		
	}

}
