/*
 * Forwards OpenStack API calls for one cloud to the Cloud object that CloudManager returns for
 * that cloud id, and passes each raw reply through OpenStackAPIResponseConverter with the caller's
 * scheme and authority and the "/services" path segment. The GET, PUT, POST and DELETE paths first
 * run validateOperation, which rejects bad input with an IllegalArgumentException. PUT, POST and
 * DELETE then run the CINDER request processor before the request is sent. Any failure from the
 * cloud or its lookup goes through processException, which logs the trace and rethrows either an
 * OpenStackException or an IllegalArgumentException.
 */
package com.ibm.cfs.services.cloud.impl.internal;

import com.ibm.cfs.app.services.OpenStackServices;
import com.ibm.cfs.app.services.exceptions.OpenStackException;
import com.ibm.cfs.app.services.exceptions.ProcessorException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.services.base.AbstractServices;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.cloud.openstack.utils.OpenStackAPIResponseConverter;
import com.ibm.cfs.services.cloud.openstack.utils.OpenstackAPIResponseReplacementBuilder;
import com.ibm.cfs.services.cloud.processors.request.AbstractRequestProcessor;
import com.ibm.cfs.services.cloud.processors.request.RequestProcessorManager;
import com.ibm.cfs.util.api.OpenStackAPIRequest;
import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Implement the OpenStack APIs defined in interface OpenStackServices
 *
 */
public class OpenStackServicesImpl extends AbstractServices implements OpenStackServices {
	
	/**
	 * Supplies the cloud groups used for lookup and validation, the ping used to check status, and
	 * the Cloud that performs each request.
	 */
	private CloudManager cloudManager;
	   
	/**
	 * Supplies the CINDER request processor that the PUT, POST and DELETE paths run before they
	 * forward.
	 */
	private RequestProcessorManager processorManager;
	
	private static final String CLASS_NAME = "OpenStackServicesImpl";
	private static final String OPENSTACK_CLOUD_TYPE = "OpenStack";
	private static final String GET = "GET";
	private static final String POST = "POST";
	private static final String PUT = "PUT";
	private static final String DELETE = "DELETE";
	
	/**
	 * Path segment handed to refineResponse by every public method, so each converted reply is
	 * built with the same segment.
	 */
	public static final String SERVICES_PATH = "/services";
	
	private static final Logger logger = Log.getInstance();
    protected static final LocalizedMessages MESSAGES = Messages.getInstance();
    
	public OpenStackServicesImpl(CloudManager cloudManager, RequestProcessorManager processorManager, CFSContext context) {
		super(context);
		this.cloudManager = cloudManager;
		this.processorManager = processorManager;
	}
	
	public String getEndpoints(OpenStackAPIRequest request) throws OpenStackException{
		// The empty default lets the method compile, because the compiler cannot see that
		// processException always throws.
		String response = "";
		String cloudId = request.getCloudId();
		String authority = request.getAuthority();
		String scheme = request.getScheme();
		// The cloud is fetched before the group search, so an unknown deployment cloud fails here
		// before any region lookup.
		Cloud cloud = this.getCloud(cloudId);
		//find the region for this cloud group
		List<CloudGroup> cloudGroups = cloudManager.getCloudGroups();
		CloudGroup cloudGroup = null;
		// The group id is matched ignoring case, unlike validateOperation, which matches it
		// exactly.
		for(int i=0; i < cloudGroups.size(); i++) {
			if (cloudGroups.get(i).getId().equalsIgnoreCase(cloudId)) {
				cloudGroup = cloudGroups.get(i);
				break;
			}
		}

		try {
			// If no group matched, cloudGroup is null and the NullPointerException is caught below
			// and reported as an OpenStackException.
			response = cloud.getEndpoints(cloudGroup.getRegion());
		} catch (Exception e) {
			this.processException(e, "getEndpoints");
		}	
		
		// Endpoint id and resource URI are empty because this reply lists endpoints rather than
		// one resource.
		return this.refineResponse(response, cloudId, "", "", authority, scheme, SERVICES_PATH);
	}
	
	public String getServices(OpenStackAPIRequest request) throws OpenStackException {
		String response = "";
		String cloudId = request.getCloudId();
		String authority = request.getAuthority();
		String scheme = request.getScheme();
		Cloud cloud = this.getCloud(cloudId);
		
		try {
			// The cloud id is also passed as the argument to getServices.
			response = cloud.getServices(cloudId);
		} catch (Exception e) {
			this.processException(e, "getServices");
		}
		
		return this.refineResponse(response, cloudId, "", "", authority, scheme, SERVICES_PATH);
	}
		
	public String performOpenStackGet(OpenStackAPIRequest request) throws OpenStackException{
		String response = "";
		String cloudId = request.getCloudId();
		String endpointId = request.getEndpointId();
		String resourceURI = request.getResourceURI();
		String authority = request.getAuthority();
		String scheme = request.getScheme();
		Map<String, String> queryParameters = request.getQueryParameter();
		
		// The query string is appended to the resource URI in the map's iteration order, with keys
		// and values added as they are. For example, {limit=10, marker=a} on "servers" gives
		// "servers?limit=10&marker=a".
		if (queryParameters != null && queryParameters.size() > 0){
			resourceURI = resourceURI + "?";
			Iterator<String> iter = queryParameters.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				resourceURI = resourceURI + key + "=" + queryParameters.get(key);
				// Adds "&" only between pairs, so no separator trails the last pair.
				if (iter.hasNext()){
					resourceURI = resourceURI + "&";
				}
			}
		}
		
		// Validation and refineResponse both receive the URI with its query string attached.
		this.validateOperation(GET, cloudId, endpointId, resourceURI);

		Cloud cloud = this.getCloud(cloudId);
		try {
			response = cloud.sendGetRequest(cloudId, endpointId, resourceURI);
		} catch (Exception e) {
			this.processException(e, "performOpenStackGet");
		}	
		return this.refineResponse(response, cloudId, endpointId, resourceURI,authority, scheme, SERVICES_PATH);
	}
	
	@Override
	public String performOpenStackPut(OpenStackAPIRequest request) throws OpenStackException{
		String response = "";
		String cloudId = request.getCloudId();
		String endpointId = request.getEndpointId();
		String resourceURI = request.getResourceURI();
		String authority = request.getAuthority();
		String scheme = request.getScheme();
		String requestBody = request.getRequestBody();

		// Validation runs before the processor, so a rejected request never reaches the CINDER
		// processor or the cloud.
		this.validateOperation(PUT, cloudId, endpointId, resourceURI);
		
		//run the cinder request processor before forwarding the PUT
		AbstractRequestProcessor processor = processorManager.getReqestProcessor(AbstractRequestProcessor.OpenStackServiceCategory.CINDER);
		try {
			// A ProcessorException stops the PUT. Its message and the resource URI go into the
			// OpenStackException, and the cloud is never called.
			processor.process(this.context, request);
		} catch (ProcessorException pe) {
			throw new OpenStackException(MESSAGES, MESSAGES.getDetailedMessage("log.serve.openstackService.failed.processing", new Object[]{pe.getMessage(), request.getResourceURI()}));
		}

		Cloud cloud = this.getCloud(cloudId);
		try {
			response = cloud.sendPutRequest(cloudId, endpointId, resourceURI, requestBody);
		} catch (Exception e) {
			this.processException(e, "performOpenStackPut");
		}	
		return this.refineResponse(response, cloudId, endpointId, resourceURI, authority, scheme, SERVICES_PATH);		
	}
	
	@Override
	public String performOpenStackPost(OpenStackAPIRequest request) throws OpenStackException{
		String response = "";
		String cloudId = request.getCloudId();
		String endpointId = request.getEndpointId();
		String resourceURI = request.getResourceURI();
		String authority = request.getAuthority();
		String scheme = request.getScheme();
		String requestBody = request.getRequestBody();
		// Only the POST path forwards the request headers to the cloud.
		Map<String, List<String>> requestHeaders = request.getHeaders();

		this.validateOperation(POST, cloudId, endpointId, resourceURI);
		
		//run the cinder request processor before forwarding the POST
		AbstractRequestProcessor processor = processorManager.getReqestProcessor(AbstractRequestProcessor.OpenStackServiceCategory.CINDER);
		try {
			processor.process(this.context, request);
		} catch (ProcessorException pe) {
			// The message key and its arguments go to the OpenStackException constructor, whereas
			// the PUT and DELETE paths pass an already formatted message.
			throw new OpenStackException(MESSAGES, "log.serve.openstackService.failed.processing", new Object[]{pe.getMessage(), request.getResourceURI()});
		}

		Cloud cloud = this.getCloud(cloudId);
		try {
			response = cloud.sendPostRequest(cloudId, endpointId, resourceURI, requestBody, requestHeaders);
		} catch (Exception e) {
			this.processException(e, "performOpenStackPost");
		}
		return this.refineResponse(response, cloudId, endpointId, resourceURI, authority, scheme,SERVICES_PATH);
	}
	
	@Override
	public String performOpenStackDelete(OpenStackAPIRequest request) throws OpenStackException{
		String response = "";
		String cloudId = request.getCloudId();
		String endpointId = request.getEndpointId();
		String resourceURI = request.getResourceURI();
		String authority = request.getAuthority();
		String scheme = request.getScheme();
		
		this.validateOperation(DELETE, cloudId, endpointId, resourceURI);

		//run the cinder request processor before forwarding the delete
		AbstractRequestProcessor processor = processorManager.getReqestProcessor(AbstractRequestProcessor.OpenStackServiceCategory.CINDER);
		try {
			processor.process(this.context, request);
		} catch (ProcessorException pe) {
			// The processor failure is logged as thrown before it is wrapped.
			Log.getInstance().throwing(CLASS_NAME, "performOpenStackDelete", pe);
			throw new OpenStackException(MESSAGES, MESSAGES.getDetailedMessage("log.serve.openstackService.failed.processing", new Object[]{pe.getMessage(), request.getResourceURI()}));
		}
		
		Cloud cloud = this.getCloud(cloudId);
		try {
			response = cloud.sendDeleteRequest(cloudId, endpointId, resourceURI);
		} catch (Exception e) {
			this.processException(e, "performOpenStackDelete");
		}
		return this.refineResponse(response, cloudId, endpointId, resourceURI, authority, scheme, SERVICES_PATH);
	}
	
	/**
	 * Either returns the deployment cloud or throws, because processException never returns
	 * normally.
	 */
	private Cloud getCloud(String cloudId) throws OpenStackException{
		try {
			return cloudManager.getDeploymentCloud(cloudId);
		} catch (Exception e) {
			this.processException(e, "getCloud");
			return null; // this line will not be executed.
		}
	}
	
	/**
	 * The full stack trace is logged at info level before conversion. An IllegalArgumentException
	 * is rethrown as it is. Every other result of handleException is an OpenStackException, so the
	 * cast cannot fail.
	 */
	private void processException(Throwable exception, String methodName) throws OpenStackException{
		Log.getInstance().info(this.getThrowableTrace(exception));
		Throwable ex = handleException(exception);
		if (ex instanceof IllegalArgumentException){
			throw (IllegalArgumentException) ex;
		}		
		Log.getInstance().throwing(CLASS_NAME, methodName, ex);
		throw (OpenStackException) ex;
	}
	
    /**
     * A LocalizableException supplies its message, explanation and response in the locale field's
     * language. Any other exception supplies its message and two empty strings. An
     * InvocationTargetException is unwrapped one level first.
     */
    private Throwable handleException(Throwable e) {
        Throwable oe = null;
		if (e instanceof InvocationTargetException) {
			return handleInvocationTargetException(e);
		} else if (e instanceof LocalizableException){
        	LocalizableException le = (LocalizableException) e;
        	oe = new OpenStackException(MESSAGES, "error.openstack.operation.failed", new Object[]{le.getLocalizedMessage(this.locale), le.getExplanation(this.locale), le.getResponse(this.locale)});
        } else if (e instanceof IllegalArgumentException){
        	return e;
        } else {
        	oe = new OpenStackException(MESSAGES, "error.openstack.operation.failed", new Object[]{e.getMessage(), "", ""});
        }
		return oe;
    }
    
    private Throwable handleInvocationTargetException(Throwable e) {
        Throwable oe = null;
        // Guard for direct callers: a value that is not an InvocationTargetException is returned
        // unchanged.
        if (!(e instanceof InvocationTargetException)) return e;
        Throwable ex = ((InvocationTargetException)e).getTargetException();
    	
        // An IllegalArgumentException from the invoked code keeps its type, so callers see the
        // same error a direct call would give.
        if (ex instanceof IllegalArgumentException){
        	return ex;
        }
        
        if (ex instanceof LocalizableException) {
        	LocalizableException le = (LocalizableException) ex;
        	oe = new OpenStackException(MESSAGES, "error.openstack.operation.failed", new Object[]{le.getLocalizedMessage(this.locale), le.getExplanation(this.locale), le.getResponse(this.locale)});
        } else {
        	oe = new OpenStackException(MESSAGES, "error.openstack.operation.failed", new Object[]{ex.getMessage(), "", ""});
        }
        return oe;
    }
	
	/**
	 * The checks run in a fixed order, and each failure throws at once: the group exists, its ping
	 * state is OK, its type is exactly "OpenStack", and the endpoint id and resource path are
	 * non-empty. The existence check must come first because testCloud and getCloudType both use
	 * the found group.
	 */
	private void validateOperation(String httpMethod, String cloudId, String endpointId, String resourcePath){
		//validate cloud exists
		CloudGroup cloudGroup = null;
		List<CloudGroup> clouds = cloudManager.getCloudGroups();
		for(CloudGroup cg : clouds){
			// The id is matched with case-sensitive equals, so an id that getEndpoints accepts
			// regardless of case can be rejected here.
			if (cg.getId().equals(cloudId)){
				cloudGroup = cg;
				break;
			}
		}
		if (cloudGroup == null){
			this.processIllegalArgumentException("validateOperation", MESSAGES.getDetailedMessage("error.cloud.not.exist", new Object[]{cloudId}));
		}
		
		//validate cloud status
		PingResults pingRet = cloudManager.testCloud(cloudGroup);
		// A null ping result counts as not ready, the same as a state other than OK.
		if (pingRet != null) {
			CloudConfiguration.CloudState cloudState = pingRet.getCloudState();
			if (cloudState != CloudConfiguration.CloudState.OK) {
				this.processIllegalArgumentException("validateOperation",MESSAGES.getDetailedMessage("error.cloud.not.ready", new Object[]{cloudId}));
			}
		} else {	
			this.processIllegalArgumentException("validateOperation",MESSAGES.getDetailedMessage("error.cloud.not.ready", new Object[]{cloudId}));
		}

		//validate cloud type
		if (!cloudGroup.getCloudType().equals(OPENSTACK_CLOUD_TYPE)){
			this.processIllegalArgumentException("validateOperation", MESSAGES.getDetailedMessage("error.cloud.type.not.right"));
		}
		
		//validate endpointId and resource URI are not empty
		if (endpointId == null || resourcePath == null 
				|| endpointId.isEmpty() || resourcePath.isEmpty()){
			this.processIllegalArgumentException("validateOperation", MESSAGES.getDetailedMessage("error.operation.not.support"));
		}
		
		
		//validate the access for the specified http Method, service and resourceURI
		if (!this.validateAccess(httpMethod, endpointId,resourcePath)){
			this.processIllegalArgumentException("validateOperation", MESSAGES.getDetailedMessage("error.operation.not.support"));
		}
	}
	
	/**
	 * Always throws, so validateOperation's later checks never run with a null group.
	 */
	private void processIllegalArgumentException(String methodName, String message){
		IllegalArgumentException e = new IllegalArgumentException(message);
		logger.throwing(CLASS_NAME, methodName, e);
		throw e;
	}
	
	private boolean validateAccess(String httpMethod, String service, String resourceURI){
		return true;
	}
	
	/**
	 * For example, with scheme "https" and authority "host:8080", the builder carries those values
	 * together with the cloud id, "/services", the endpoint id and the resource URI, and the
	 * converter returns the rewritten reply string.
	 */
	private String refineResponse(String response, String cloudId, String endpointId,
	        String resURI, String authority, String scheme, String pathSegment){
		
		OpenstackAPIResponseReplacementBuilder builder = 
				OpenstackAPIResponseReplacementBuilder.getInstance().authority(authority).
				scheme(scheme).cloudId(cloudId).pathSegment(pathSegment).endpointId(endpointId).resURI(resURI);
		
		OpenStackAPIResponseConverter converter = new OpenStackAPIResponseConverter(response, builder);
		return converter.convert();
	}
	
	private String getThrowableTrace(Throwable t) {
		// A null throwable yields an empty string rather than a NullPointerException, so the info
		// log still gets a value.
		if (t == null) {
			return "";
		}
		StringWriter stringWriter= new StringWriter();
		PrintWriter writer= new PrintWriter(stringWriter);
		t.printStackTrace(writer);
		return stringWriter.getBuffer().toString();
	}
		
}
