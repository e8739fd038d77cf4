/*
 * Forwards admin GET, PUT, POST and DELETE requests to an OpenStack cloud's client and returns a
 * rewritten response. Each perform method reads fields from the request and runs
 * validateAdminOperation. It then obtains the client reflectively from the deployment cloud and
 * calls the matching send method by name. Image POSTs go through ImageLibraryServices instead of
 * the client. Failures are mapped by handleException to OpenStackMgmtException, except
 * IllegalArgumentException, which passes through, and successful responses go through
 * refineResponse.
 */
package com.ibm.cfs.services.cloud.impl.internal;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.OpenStackMgmtServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.app.services.exceptions.OpenStackMgmtException;
import com.ibm.cfs.app.services.exceptions.OpenStackMgmtNotSupportException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.service.cloud.utils.APIResponseReplacementBuilder;
import com.ibm.cfs.service.cloud.utils.OpenStackAPIResponseConverter;
import com.ibm.cfs.service.cloud.utils.OpenStackAPIValidator;
import com.ibm.cfs.services.base.AbstractServices;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.api.OpenStackAdminAPIRequest;
import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class OpenStackMgmtServicesImpl extends AbstractServices implements OpenStackMgmtServices {
	
	/**
	 * Source of cloud groups for validation and of deployment clouds for the client and image
	 * paths.
	 */
	private CloudManager cloudManager;
	
	private ImageLibraryServices imageLibraryServices;


	private final static String CLASS_NAME = "OpenStackMgmtServicesImpl";
	
	/**
	 * Resolved by reflection on the deployment cloud's class, so it must name a public no-argument
	 * method there; a rename only fails at run time.
	 */
	private static final String OPENSTACK_CLOUD_GET_CLIENT_METHOD  = "getClient";

	/**
	 * The four send method names are looked up on the client's class with fixed parameter lists,
	 * so each must match a public method with exactly those types.
	 */
	private static final String OPENSTACK_CLIENT_GET_METHOD  = "sendAdminGetRequest";

	private static final String OPENSTACK_CLIENT_PUT_METHOD  = "sendAdminPutRequest";

	private static final String OPENSTACK_CLIENT_POST_METHOD  = "sendAdminPostRequest";

	private static final String OPENSTACK_CLIENT_DELETE_METHOD  = "sendAdminDeleteRequest";
	
	/**
	 * Compared with the cloud group's type using equals, so case and spelling must match exactly.
	 */
	private static final String OPENSTACK_CLOUD_TYPE = "OpenStack";
	
	private static final String GET  = "GET";
	
	private static final String POST  = "POST";
	
	private static final String PUT  = "PUT";
	
	private static final String DELETE = "DELETE";
	
	

	private static final Logger logger = Log.getInstance();

	protected final static LocalizedMessages MESSAGES = Messages.getInstance();
	
	public OpenStackMgmtServicesImpl(CloudManager cloudManager, ImageLibraryServices imageServices) {
		this.cloudManager = cloudManager;
		this.imageLibraryServices = imageServices;
	}
	
	/**
	 * Validation runs before the client is fetched, so a rejected request never reaches the cloud;
	 * the client's GET method takes the service and resource URI.
	 */
	public String performOpenStackGet(OpenStackAdminAPIRequest request) throws OpenStackMgmtException, OpenStackMgmtNotSupportException {
		String response = "";
		String cloudId = request.getCloudId();
		String service = request.getService();
		String resourceURI = request.getResourceURI();
		String authority = request.getAuthority();
		String scheme = request.getScheme();
		//Validate if the operation is allowed
		//service needs "compute" or "image"
		validateAdminOperation(GET, cloudId, service, resourceURI);
		Object client = getOpenStackClient(cloudId);
		try{
			Method m = client.getClass().getMethod(OPENSTACK_CLIENT_GET_METHOD, String.class, String.class);
			response = (String)(m.invoke(client, service, resourceURI));
		}catch(Exception e){
			e.printStackTrace();
			// processException always throws, so the refine step below is reached only when the
			// invocation succeeded.
			processException(e,"performOpenStackGet");
		}
		return refineResponse(response, cloudId, service, resourceURI, authority, scheme);
	}

	public String performOpenStackPut(OpenStackAdminAPIRequest request) throws OpenStackMgmtException, OpenStackMgmtNotSupportException {
		String response = "";
		String cloudId = request.getCloudId();
		String service = request.getService();
		String resourceURI = request.getResourceURI();
		String authority = request.getAuthority();
		String scheme = request.getScheme();
		InputStream inputStream = request.getInputStream();
		//Validate if the operation is allowed
		//service needs "compute" or "image"
		validateAdminOperation(PUT, cloudId, service, resourceURI);
		Object client = getOpenStackClient(cloudId);
		try{
			// PUT adds the request body stream as a third parameter.
			Method m = client.getClass().getMethod(OPENSTACK_CLIENT_PUT_METHOD, String.class, String.class, InputStream.class);
			response = (String)(m.invoke(client, service, resourceURI, inputStream));
		}catch(Exception e){
			processException(e,"performOpenStackPut");
		}
		return refineResponse(response, cloudId, service, resourceURI, authority, scheme);
	}

	public String performOpenStackPost(OpenStackAdminAPIRequest request) throws OpenStackMgmtException, OpenStackMgmtNotSupportException {
		String response = "";
		String cloudId = request.getCloudId();
		String service = request.getService();
		String resourceURI = request.getResourceURI();
		String authority = request.getAuthority();
		String scheme = request.getScheme();
		InputStream inputStream = request.getInputStream();
		Map<String, List<String>> requestHeaders = request.getHeaders();
		//Validate if the operation is allowed
		//service needs "compute" or "image"
		validateAdminOperation(POST, cloudId, service, resourceURI);
		Object client = getOpenStackClient(cloudId);
		try{
			// POST also passes the request headers, so the lookup needs Map as a fourth parameter
			// type.
			Method m = client.getClass().getMethod(OPENSTACK_CLIENT_POST_METHOD, String.class, String.class, InputStream.class, Map.class);
			response = (String)(m.invoke(client, service, resourceURI, inputStream, requestHeaders));
			}catch(Exception e){
				processException(e,"performOpenStackPost");
			}

			return refineResponse(response, cloudId, service, resourceURI, authority, scheme);
	}

	/**
	 * Validates like the other methods but sends the upload through
	 * ImageLibraryServices.importImage with the image name instead of invoking the client
	 * reflectively.
	 */
	public String performOpenStackPostImage(OpenStackAdminAPIRequest request) throws OpenStackMgmtException, OpenStackMgmtNotSupportException {
		String cloudId = request.getCloudId();
		String service = request.getService();
		String resourceURI = request.getResourceURI();
		String authority = request.getAuthority();
		String scheme = request.getScheme();
		String imageName = request.getImageName();
		InputStream inputStream = request.getInputStream();
		Map<String, List<String>> requestHeaders = request.getHeaders();
		// The deployment cloud is fetched before validation, so this lookup happens even for
		// requests that validation then rejects.
		Cloud cloud = cloudManager.getDeploymentCloud(cloudId);
		String response = "";
		//Validate if the operation is allowed
		//service needs "compute" or "image"
		validateAdminOperation(POST, cloudId, service, resourceURI);
		try {
			response = imageLibraryServices.importImage(imageName, cloud, service, resourceURI, inputStream, requestHeaders);
		} catch (Exception e) {
			// An ImageLibraryException is unwrapped by handleException to its cause before
			// mapping.
			processException(e,"performOpenStackPostImage");
		}
		return refineResponse(response, cloudId, service, resourceURI, authority, scheme);
	}

	public String performOpenStackDelete(OpenStackAdminAPIRequest request) throws OpenStackMgmtException, OpenStackMgmtNotSupportException {
		String response = "";
		String cloudId = request.getCloudId();
		String service = request.getService();
		String resourceURI = request.getResourceURI();
		String authority = request.getAuthority();
		String scheme = request.getScheme();
		//Validate if the operation is allowed
		//service needs "compute" or "image"
		validateAdminOperation(DELETE, cloudId, service, resourceURI);
		Object client = getOpenStackClient(cloudId);
		try{
			// DELETE uses the same two-string signature as GET.
			Method m = client.getClass().getMethod(OPENSTACK_CLIENT_DELETE_METHOD, String.class, String.class);
			response = (String)(m.invoke(client, service, resourceURI));
		}catch(Exception e){
			processException(e,"performOpenStackDelete");
		}
		return refineResponse(response, cloudId, service, resourceURI, authority, scheme);
	}

	// get OpenStackCloudClient
	private Object getOpenStackClient(String cloudId) throws OpenStackMgmtException {
		// Any failure, such as a null cloud, a cloud class without a public getClient, or an
		// exception from it, is caught and rethrown by processException as an
		// OpenStackMgmtException; otherwise the result is whatever getClient returns.
		Object client = null;
		try{
			Cloud cloud = cloudManager.getDeploymentCloud(cloudId);
			Method clientMethod = cloud.getClass().getMethod(OPENSTACK_CLOUD_GET_CLIENT_METHOD);
			client = clientMethod.invoke(cloud);
		}catch(Exception e){
			processException(e,"getOpenStackClient");
		}
		return client;
	}
	
	/**
	 * Always throws: an IllegalArgumentException is rethrown without logging, and anything else is
	 * logged with throwing and rethrown as OpenStackMgmtException. The cast holds because
	 * handleException returns only those two kinds.
	 */
	private void processException(Throwable exception, String methodName) throws OpenStackMgmtException {
		Throwable ex = handleException(exception);
		if(ex instanceof IllegalArgumentException) {
			throw (IllegalArgumentException)ex;
		}else{
			Log.getInstance().throwing(CLASS_NAME, methodName, ex);
			throw (OpenStackMgmtException)ex;
		}
	}
	

	/**
	 * Maps a failure to an OpenStackMgmtException carrying three replacements (message,
	 * explanation, response), except IllegalArgumentException, which is returned as is. Reflection
	 * wrappers are unwrapped first, and ImageLibraryException is checked before
	 * LocalizableException, so its cause decides the mapping.
	 */
	private Throwable handleException(Throwable e) {
		Throwable oe = null;
		if(e instanceof InvocationTargetException){
			return handleInvocationTargetException(e);
		}else if(e instanceof ImageLibraryException){
			Throwable ex = e.getCause();
			if(ex instanceof InvocationTargetException){
				return handleInvocationTargetException(ex);
			}else{
				oe = new OpenStackMgmtException(MESSAGES, "error.openstack.operation.failed", new Object[] {ex.getMessage(), "", ""});
			}
		} else if(e instanceof LocalizableException){
			LocalizableException le = (LocalizableException)e;
				// Localized text uses the locale inherited from AbstractServices; non-localizable
				// errors fill the last two slots with empty strings.
				oe = new OpenStackMgmtException(MESSAGES, "error.openstack.operation.failed", new Object[] {le.getLocalizedMessage(locale), le.getExplanation(locale), le.getResponse(locale)});
		} else if(e instanceof IllegalArgumentException) {
			return e;
		} else {
			oe = new OpenStackMgmtException(MESSAGES, "error.openstack.operation.failed", new Object[] {e.getMessage(), "", ""});
		}
		return oe;
	}
	

	/**
	 * Returns anything that is not an InvocationTargetException unchanged; otherwise inspects the
	 * exception the invoked method threw, passing an IllegalArgumentException through and wrapping
	 * the rest.
	 */
	private Throwable handleInvocationTargetException(Throwable e){
		Throwable oe = null;
		if(!(e instanceof InvocationTargetException)){
			return e;
		}
		
		Throwable ex = ((InvocationTargetException)e).getTargetException();
		if(ex instanceof IllegalArgumentException) {
			return ex;
		}else if(ex instanceof LocalizableException){
			LocalizableException le = (LocalizableException)ex;
			oe = new OpenStackMgmtException(MESSAGES, "error.openstack.operation.failed", new Object[] {le.getLocalizedMessage(locale), le.getExplanation(locale), le.getResponse(locale)});
		}else{
			oe = new OpenStackMgmtException(MESSAGES, "error.openstack.operation.failed", new Object[] {ex.getMessage(), "", ""});
		}
		return oe;
	}

	/**
	 * Checks run in a fixed order, and the first failure throws OpenStackMgmtNotSupportException.
	 * The cloud id must match a cloud group, and testCloud must report state OK. The type must be
	 * OpenStack, service and path must be non-empty, and service must be compute or image.
	 * Finally, OpenStackAPIValidator must accept the method, service and path. The id check comes
	 * first because the later steps dereference the group.
	 */
	private void validateAdminOperation(String httpMethod, String cloudId, String service, String resourcePath)
			throws OpenStackMgmtNotSupportException {

		CloudGroup cloudGroup = null;
		
		List<CloudGroup> clouds = cloudManager.getCloudGroups();
		for(CloudGroup cg : clouds) {
			if(cg.getId().equals(cloudId)) {
				cloudGroup = cg;
				break;
			}
		}

		//Validate CloudId
		if(cloudGroup == null){
			processIllegalArgumentException("validateAdminOperation", "error.cloud.not.exist",  cloudId);
		}
		
		//check if cloud status is OK
		PingResults pingRet = cloudManager.testCloud(cloudGroup);
		// A null ping result is treated the same as a non-OK state.
		if(pingRet != null ){
			CloudConfiguration.CloudState cloudState = pingRet.getCloudState();
			if(cloudState != CloudConfiguration.CloudState.OK){
				processIllegalArgumentException("validateAdminOperation", "error.cloud.not.ready",  cloudId);
			}
		}else{
			processIllegalArgumentException("validateAdminOperation", "error.cloud.not.ready",  cloudId);
		}
		
		//Validate Cloud Type
		if(!cloudGroup.getCloudType().equals(OPENSTACK_CLOUD_TYPE)){
			processIllegalArgumentException("validateAdminOperation", "error.cloud.type.not.right");
		}

		//Validate service and resourceURI both need be provided
		if((service == null) || (resourcePath == null) || (service.isEmpty()) || (resourcePath.isEmpty())){
			// The null tests precede isEmpty in the condition above, so short-circuiting avoids a
			// NullPointerException.
			processIllegalArgumentException("validateAdminOperation", "error.operation.not.support");
		}

		//Validate Service
		//service needs "compute" or "image"
		if(("compute".equals(service))||("image".equals(service))) {
		}else{
			processIllegalArgumentException("validateAdminOperation", "error.operation.not.support");
		}

		//Validate access rule
		//check the restricted unauthorized access
		//return value false need raise NOT_SUPPORT_ERROR
		if(!validateAccess(httpMethod, service, resourcePath)){
			// The validator is reached only after the checks above, so it only ever sees a
			// non-empty compute or image service and a non-empty path.
			processIllegalArgumentException("validateAdminOperation", "error.operation.not.support");
		}
	}
	
	/**
	 * Throws OpenStackMgmtNotSupportException, not IllegalArgumentException, built from the
	 * message key and replacements, and logs it first.
	 */
	private void processIllegalArgumentException(String methodName, String messageKey, Object... replacements)throws OpenStackMgmtNotSupportException {
		OpenStackMgmtNotSupportException e = new OpenStackMgmtNotSupportException(MESSAGES, messageKey, replacements);
		logger.throwing(CLASS_NAME, methodName, e);
		throw e;
	}
	

	private boolean validateAccess(String httpMethod, String service, String resourceURI) {
		return OpenStackAPIValidator.getInstance().validate(httpMethod, service, resourceURI);

	}
	
	/**
	 * Hands the raw response and the request's authority, scheme, cloud id, service and URI to
	 * OpenStackAPIResponseConverter; callers receive whatever convert returns.
	 */
	private String refineResponse(String response, String cloudId, String service, String resURI, String authority, String scheme){
		APIResponseReplacementBuilder builder = 
				APIResponseReplacementBuilder.getInstance()
				.authority(authority)
				.scheme(scheme)
				.cloudId(cloudId)
				.service(service)
				.resURI(resURI);
		OpenStackAPIResponseConverter converter = new OpenStackAPIResponseConverter(response, builder);
		return converter.convert();
	}

}
