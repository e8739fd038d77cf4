package com.ibm.cfs.openstack.client.impl.internal;
import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.IaaSGatewayClient;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.io.parsers.internal.PortParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.ServerActionParser;
import com.ibm.cfs.openstack.client.requests.internal.BackupVirtualServerRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.CreatePortRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.JSONRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.ResizeServerActionRequestFactory;
import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.ServerAction;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.rest.client.BaseRequest;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.OctetRequest;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements OpenStackClient over HTTP. Each call follows the same steps: get a tenant-scoped
 * Access, build the service for it, and send the request. If the token has expired, it refreshes
 * access once, updates the service and resends the same request. Any remaining non-success
 * response goes to processServiceRequestException.
 */
public class OpenStackClientByHttp implements OpenStackClient {
	// ===================================================================
	// Fields
	// ===================================================================
	//
    private final static LocalizedMessages MESSAGES = Messages.getInstance();
    private final static Logger logger = Log.getInstance();
    private final static String CLASS_NAME = OpenStackClientByHttp.class.getName();
	


	private AccessManager accessManager;
	private OpenStackServices services;
	private OpenStackClientCache clientCache;
	
	/**
	 * The gateway methods reach their services through this client, while the admin and common
	 * methods use services directly.
	 */
	private IaaSGatewayClient iaasGatewayClient;
	
	
    // ===================================================================
	// Implementation of Admin API only
	// ===================================================================
	//
	/* (non-Javadoc)
	 * @see com.ibm.cfs.openstack.client.OpenStackClient#sendAdminPutRequest(java.lang.String, java.lang.String, java.io.InputStream)
	 */
	@Override
	public String sendAdminPutRequest(String service, String resourceURI, InputStream inputStream) 
			throws OpenStackClientException, IOException {
		logger.entering(CLASS_NAME,"sendAdminPutRequest");
		// Check for acceptable arguments
 		if (service == null || resourceURI == null || service.isEmpty() || resourceURI.isEmpty()) {
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendAdminPutRequest", MESSAGES.getString("error.operation.not.support"));
 		}

 		// Create a request and send it to OpenStack 
 		Response response = null;

 		// Service names match case-insensitively, so "Compute" and "COMPUTE" both take this
 		// branch. Only compute and image are handled.
 		if ("compute".equalsIgnoreCase(service)) {
 			Access access = this.accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
 			OpenStackComputeServiceByHttp computeService = this.services.getComputeService(access);
 			Request request = OpenStackClientUtils.createOpenStackAdminRequest(inputStream);
 			response = computeService.performAdminPutRequest(resourceURI, request);
 			// Retry once with refreshed access if the auth token has expired
			if (this.isAuthTokenExpired(response)) {
				access = this.accessManager.refreshAccess(access);
	  			computeService.updateAccesInfo(access);
	  			response = computeService.performAdminPutRequest(resourceURI, request);
			}
			// Process the response or throw an exception
			if (response.isSuccessful() == false) {
	        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "sendAdminPutRequest", response);
			}
 		}
 		else if ("image".equalsIgnoreCase(service)) {
 			Access access = this.accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
 			OpenStackImageServiceByHttp imageService = this.services.getImageService(access);
 			Request request = OpenStackClientUtils.createOpenStackAdminRequest(inputStream);
 			// For images this admin "put" is sent as a PATCH with the images v2 JSON patch media
 			// type.
 			request.setType("application/openstack-images-v2.0-json-patch");
 			response = imageService.performAdminPatchRequest(resourceURI, request);
 			// Retry once with refreshed access if the auth token has expired
			if (this.isAuthTokenExpired(response)) {
				access = this.accessManager.refreshAccess(access);
				imageService.updateAccesInfo(access);
	  			response = imageService.performAdminPatchRequest(resourceURI, request);
			}
			// Process the response or throw an exception
			if (response.isSuccessful() == false) 
			{
	        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "sendAdminPutRequest", response);
			}	
 		}
 		else {
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendAdminPutRequest", MESSAGES.getString("error.operation.not.support"));			
 		}
 		
 		logger.exiting(CLASS_NAME,"sendAdminPutRequest");
     	return response.getEntity();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cfs.openstack.client.OpenStackClient#sendAdminPostRequest(java.lang.String, java.lang.String, java.io.InputStream)
	 */
	@Override
	public String sendAdminPostRequest(String service, String resourceURI, InputStream inputStream, Map<String, List<String>> requestHeaders) 
			throws OpenStackClientException, IOException {
		logger.entering(CLASS_NAME,"sendAdminPostRequest");
		
		// Check for acceptable arguments
 		if (service == null || resourceURI == null || service.isEmpty() || resourceURI.isEmpty()) {
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendAdminPostRequest", MESSAGES.getString("error.operation.not.support"));
 		}
 		Response  response = null;
 		
 		if ("compute".equalsIgnoreCase(service)) {
 			Access access = this.accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
 			OpenStackComputeServiceByHttp computeService = this.services.getComputeService(access);
 			Request request = OpenStackClientUtils.createOpenStackAdminRequest(inputStream);
 			response = computeService.performAdminPostRequest(resourceURI, request);
 			// Retry once with refreshed access if the auth token has expired
			if (this.isAuthTokenExpired(response)) {
				access = this.accessManager.refreshAccess(access);
	  			computeService.updateAccesInfo(access);
	  			response = computeService.performAdminPostRequest(resourceURI, request);
			}
			// Process the response or throw an exception
			if (response.isSuccessful() == false) {
	        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "sendAdminPostRequest", response);
			}
 		}
 		else if ("image".equalsIgnoreCase(service)) {
 			// Unlike the other branches, this one refreshes access before sending and has no retry
 			// on an expired token. A changed token source would need its own retry here.
 			Access access = this.accessManager.refreshCurrentUserCurrentOrDefaultTenantScopedAccess();
 			OpenStackImageServiceByHttp imageService = this.services.getImageService(access);
 			BaseRequest request = requestReManage(requestHeaders, inputStream);
 			request.setHeaders(dumpHeaders(requestHeaders));
 			
 			response = imageService.importV1Image(request);
 			// Process the response or throw an exception
			if (response.isSuccessful() == false) 
			{
	        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "sendAdminPostRequest", response);
			}
			// Unlike the other branches, a successful image import returns the new image id taken
			// from the Location header, not the response body.
			String osimageId = null;
			osimageId = extractOID(response);
			// The client cache is told after a successful import that a new image exists.
			// backupVirtualServer does the same after a backup.
			this.clientCache.newImageCreated();
			logger.exiting(CLASS_NAME,"sendAdminPostRequest");
			return osimageId;
 		}
 		else {
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendAdminPostRequest", MESSAGES.getString("error.operation.not.support"));			
 		}
 		
 		logger.exiting(CLASS_NAME,"sendAdminPostRequest");
     	return response.getEntity();
	}
	
	private String extractOID(Response response) throws OpenStackClientException {
	    String newResourceUri = response.getLocation();
	    if (newResourceUri == null) {
	        // A response with no Location header cannot yield the new image id, so this path fails
	        // even when the import itself succeeded.
	        throw new OpenStackClientException(MESSAGES, "exception.not.repond.resource.uuid", BrandingInfo.getInstance().getOpenStackName());
	    }
	    // The new image id is the last segment of the location URI
	    String[] uriSections =newResourceUri.split("/");
        String osimageID = uriSections[uriSections.length - 1];
		return osimageID;
	}
	
   /**
    * Picks the request type from the caller's headers. An explicit content-type wins; otherwise
    * any x-image-meta-name header means a raw upload; otherwise the body is JSON. For example,
    * {"x-image-meta-name":["img"]} with no content-type becomes an OctetRequest over the stream.
    * Lookups use the exact lowercase key, and only the first value of content-type is used.
    */
   private BaseRequest requestReManage(Map<String, List<String>> requestHeaders, InputStream inputStream) throws IOException {
 			String contentType = null;
 			if(requestHeaders.containsKey("content-type") == true){
 				
 				contentType = requestHeaders.get("content-type").get(0).toString();

 			}else if(requestHeaders.containsKey("x-image-meta-name") == true){
 				contentType = "application/octet-stream";
 			}else {
 				contentType = "application/json";
 			}

 			BaseRequest request = null;
 			// The match is case-insensitive, so "Application/Octet-Stream" also selects a raw
 			// stream body. Any other content type goes through the admin JSON request.
 			if(contentType.equalsIgnoreCase("application/octet-stream") == true) {
				request = new OctetRequest(inputStream);
 			}else {
				request = OpenStackClientUtils.createOpenStackAdminRequest(inputStream);
 			}
 			
 			return request;
   }
 
   private Map<String, String> dumpHeaders(Map<String, List<String>> headerMap) {
	   Map<String, String> headers = new HashMap<String,String>();
	   Set<String> keys = headerMap.keySet();
	   for(String key : keys) {
		   if(key.startsWith("x-image-meta") || key.startsWith("x-glance-api-copy-from")) {
			   List<String>vList = headerMap.get(key);
			   headers.put(key, vList.get(0).toString());
		   }
	   }
	   return headers;
   }
	
 	/* (non-Javadoc)
 	 * @see com.ibm.cfs.openstack.client.OpenStackClient#sendAdminDeleteRequest(java.lang.String, java.lang.String)
 	 */
 	@Override
 	public String sendAdminDeleteRequest(String service, String resourceURI) throws OpenStackClientException {
 		logger.entering(CLASS_NAME,"sendAdminDeleteRequest");
 		
 		// Check for acceptable arguments
 		if (service == null || resourceURI == null || service.isEmpty() || resourceURI.isEmpty()) {
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendAdminDeleteRequest", MESSAGES.getString("error.operation.not.support"));
 		}
 		Response response = null;
 				
 		// Only the compute service supports admin deletes. "image" and every other name fall to
 		// the illegal-argument branch.
 		if ("compute".equalsIgnoreCase(service)) { 
 			Access access = this.accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
 			OpenStackComputeServiceByHttp computeService = this.services.getComputeService(access);
 			response = computeService.performAdminDeleteRequest(resourceURI);
 			// Retry once with refreshed access if the auth token has expired
			if (this.isAuthTokenExpired(response)) {
	  			// re-authenticate and retry
				access = this.accessManager.refreshAccess(access);
	  			computeService.updateAccesInfo(access);
	  			response = computeService.performAdminDeleteRequest(resourceURI);
			}

			// Process the response or throw an exception
			if (response.isSuccessful() == false) {
	        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "sendAdminDeleteRequest", response);
			}
 		}
 		else {
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendAdminDeleteRequest", MESSAGES.getString("error.operation.not.support"));
 		}
 		
 		return response.getEntity();
 	}
 	
    // ===================================================================
	// Implementation of Gateway API only
	// ===================================================================
	//
	/* (non-Javadoc)
	 * @see com.ibm.cfs.openstack.client.OpenStackClient#sendGetRequest(java.lang.String, java.lang.String)
	 */
	@Override
 	public String sendGetRequest(String endpointId, String resourceURI) throws OpenStackClientException {
		logger.entering(CLASS_NAME,"sendGetRequest");
		
		// Check for acceptable arguments
 		if (endpointId == null || resourceURI == null || endpointId.isEmpty() || resourceURI.isEmpty()) {
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendGetRequest", MESSAGES.getString("error.operation.not.support"));
 		}
 		
 		// Create a request and send it to OpenStack 
 		Response response = null;
 		
 		// Gateway calls are scoped to the tenant id taken from the resource URI, not to the user's
 		// current or default tenant.
 		Access access = this.accessManager.getCurrentUserTenantScopedAccess(this.getTenantIdFromUri(resourceURI));
		OpenStackGatewayServiceByHttp gwService = this.iaasGatewayClient.getOpenStackServices().getGatewayService(access);
		response = gwService.performGetRequest(resourceURI);

		// Retry once with refreshed access if the auth token has expired
		if (this.isAuthTokenExpired(response)) {
			access = this.accessManager.refreshAccess(access);
  			gwService.updateAccesInfo(access);
  			response = gwService.performGetRequest(resourceURI);
		}

		// Process the response or throw an exception
		if (response.isSuccessful() == false) {
        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "sendGetRequest", response);
		}

 		logger.exiting(CLASS_NAME,"sendGetRequest");
     	return response.getEntity();
 	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cfs.openstack.client.OpenStackClient#sendPutRequest(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
 	public String sendPutRequest(String endpointId, String resourceURI, String requestBody) 
 			throws OpenStackClientException, IOException {
		logger.entering(CLASS_NAME,"sendPutRequest");
		
		// Check for acceptable arguments
 		if (endpointId == null || resourceURI == null || endpointId.isEmpty() || resourceURI.isEmpty()) {
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendPutRequest", MESSAGES.getString("error.operation.not.support"));
 		}
 		
 		// Create a request and send it to OpenStack 
 		Response response = null;
 		
 		Access access = this.accessManager.getCurrentUserTenantScopedAccess(this.getTenantIdFromUri(resourceURI));
 		OpenStackGatewayServiceByHttp gwService = this.iaasGatewayClient.getOpenStackServices().getGatewayService(access);
 		Request request = new Request(requestBody);
 		response = gwService.performPutRequest(resourceURI, request);
 		
 		// Retry once with refreshed access if the auth token has expired
		if (this.isAuthTokenExpired(response)) {
			access = this.accessManager.refreshAccess(access);
  			gwService.updateAccesInfo(access);
  			response = gwService.performPutRequest(resourceURI, request);
		}
		
		// Process the response or throw an exception
		if (response.isSuccessful() == false) {
        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "sendPutRequest", response);
		}

 		logger.exiting(CLASS_NAME, "sendPutRequest");
     	return response.getEntity();
 	}

	/* (non-Javadoc)
	 * @see com.ibm.cfs.openstack.client.OpenStackClient#sendPostRequest(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String sendPostRequest(String endpointId, String resourceURI, String requestBody, Map<String, List<String>> requestHeaders) 
			throws OpenStackClientException, IOException {
		logger.entering(CLASS_NAME,"sendPostRequest");
		
		// Check for acceptable arguments
 		if (endpointId == null || resourceURI == null || endpointId.isEmpty() || resourceURI.isEmpty()) {
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendPostRequest", MESSAGES.getString("error.operation.not.support"));
 		}
 		
 		// Create a request and send it to OpenStack 
 		Response response = null;
 		
 		Access access = this.accessManager.getCurrentUserTenantScopedAccess(this.getTenantIdFromUri(resourceURI));
 		OpenStackGatewayServiceByHttp gwService = this.iaasGatewayClient.getOpenStackServices().getGatewayService(access);
 		Request request = new Request(requestBody);
 		response = gwService.performPostRequest(resourceURI, request);
 		
 		// Retry once with refreshed access if the auth token has expired
		if (this.isAuthTokenExpired(response)) {
			access = this.accessManager.refreshAccess(access);
  			gwService.updateAccesInfo(access);
  			response = gwService.performPostRequest(resourceURI, request);
		}
		
		// Process the response or throw an exception
		if (response.isSuccessful() == false) {
        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "sendPostRequest", response);
		}

 		logger.exiting(CLASS_NAME,"sendPostRequest");
     	return response.getEntity();
 	}

	/* (non-Javadoc)
	 * @see com.ibm.cfs.openstack.client.OpenStackClient#sendDeleteRequest(java.lang.String, java.lang.String)
	 */
	@Override
	public String sendDeleteRequest(String endpointId, String resourceURI) throws OpenStackClientException {
		logger.entering(CLASS_NAME,"sendDeleteRequest");
		 
		// Check for acceptable arguments
 		if (endpointId == null || resourceURI == null || endpointId.isEmpty() || resourceURI.isEmpty()) {
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendDeleteRequest", MESSAGES.getString("error.operation.not.support"));
 		}
 				
 		// Create a request and send it to OpenStack 
 		Response response = null;
 		
 		Access access = this.accessManager.getCurrentUserTenantScopedAccess(this.getTenantIdFromUri(resourceURI));
 		OpenStackGatewayServiceByHttp gwService = this.iaasGatewayClient.getOpenStackServices().getGatewayService(access);
 		response = gwService.performDeleteRequest(resourceURI);
 		
		// Retry once with refreshed access if the auth token has expired
		if (this.isAuthTokenExpired(response)) {
  			// re-authenticate and retry
			access = this.accessManager.refreshAccess(access);
  			gwService.updateAccesInfo(access);
  			response = gwService.performDeleteRequest(resourceURI);
		}

		// Process the response or throw an exception
		if (response.isSuccessful() == false) {
        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "sendDeleteRequest", response);
		}
 		
     	return response.getEntity();
	}
 
	// ===================================================================
	// Implementation of common API methods
	// ===================================================================
	//
	/* (non-Javadoc)
	 * @see com.ibm.cfs.openstack.client.OpenStackClient#resizeServer(java.lang.String, java.lang.String)
	 */
	@Override
	public void resizeServer(String serverUuid, String flavorId) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "resizeServer", new Object[] {serverUuid, flavorId});
		
		// Check for acceptable arguments
		if (serverUuid == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "resizeServer", MESSAGES.getString("log.severe.server.uuid.is.null"));
		}
		if (flavorId == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "resizeServer", MESSAGES.getString("log.severe.flavor.id.is.null"));
		}

		// Make sure that the server is eligible to be resized
		Server server = this.getServer(serverUuid);
		Server.ServerStatus status = server.getStatus();
		// Only ACTIVE or SHUTOFF servers are resized. Any other status goes to
		// processInvalidServerStatusError without sending a request.
		if ( (status == Server.ServerStatus.ACTIVE) || (status == Server.ServerStatus.SHUTOFF) ) {

			ResizeServerActionRequestFactory factory = new ResizeServerActionRequestFactory(flavorId);
			Request request = factory.createJSONRequest();
			Access access = this.accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
			OpenStackComputeServiceByHttp computeService = this.services.getComputeService(access);
			// The resize action is retried once on an expired token, like the admin requests,
			// before its status is checked.
			Response serverActionResponse = computeService.performServerAction(serverUuid, request);
			if (isAuthTokenExpired(serverActionResponse)) {
				access = this.accessManager.refreshAccess(access);
	  			computeService.updateAccesInfo(access);
	  			serverActionResponse = computeService.performServerAction(serverUuid, request);
			}
			if (serverActionResponse.isSuccessful() == false) {
	        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "resizeServer", serverActionResponse);
			}

			List<Server.ServerStatus> alternateStatusList = new ArrayList<Server.ServerStatus>();
			alternateStatusList.add(Server.ServerStatus.ACTIVE);
			alternateStatusList.add(Server.ServerStatus.SHUTOFF);
			// The status captured before the resize is handed to the confirm step as the state to
			// return to. VERIFY_RESIZE is the expected state here, and ACTIVE or SHUTOFF are
			// accepted as alternates.
			this.waitForServerStatus(serverUuid, ServerAction.RESIZE, Server.ServerStatus.VERIFY_RESIZE,  alternateStatusList, OpenStackClientUtils.getWaitForServerResizeTimeoutInSeconds());
			resizeServerConfirm(serverUuid, status, flavorId);
			
		} else {
        	OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "resizeServer", server, ServerAction.RESIZE, Server.ServerStatus.ACTIVE.toString());
 		}

		logger.exiting(CLASS_NAME, "resizeServer");
	}

	/*
	 * Confirms a pending resize and checks that the server has the requested flavor.
	 */
	private void resizeServerConfirm(String serverUuid, Server.ServerStatus previousStatus, String flavorId) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "resizeServerConfirm", new Object[] {serverUuid, previousStatus, flavorId});
		
		// Check for acceptable arguments
		if (serverUuid == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "resizeServerConfirm", MESSAGES.getString("log.severe.server.uuid.is.null"));
		}
		if (flavorId == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "resizeServerConfirm", MESSAGES.getString("log.severe.flavor.id.is.null"));
		}

		// Make sure that the server is eligible for resize confirmation
		Server server = this.getServer(serverUuid);
		Server.ServerStatus status = server.getStatus();
		// Accepts ACTIVE and SHUTOFF as well as VERIFY_RESIZE. A server can reach those states
		// without a pending confirmation, and then only the flavor check applies.
		if ( (Server.ServerStatus.VERIFY_RESIZE == status) || (Server.ServerStatus.ACTIVE == status) || (Server.ServerStatus.SHUTOFF == status) ) {
			
			if (Server.ServerStatus.VERIFY_RESIZE == status) {
				try {
					this.performServerAdminAction(serverUuid, "confirmResize", "resizeServerConfirm");
				} catch (OpenStackClientException e) {
					// A failed confirmResize is logged at INFO and not rethrown. The wait and the
					// flavor check below still run, so a failed confirm shows up as a timeout or a
					// flavor mismatch rather than here.
					logger.log(Level.INFO, e.getDetailedMessage(Locale.getDefault()), e);
				}	
				List<Server.ServerStatus> alternateStatusList = new ArrayList<Server.ServerStatus>();
				alternateStatusList.add(Server.ServerStatus.ACTIVE);
				alternateStatusList.add(Server.ServerStatus.SHUTOFF);
				// This waits for previousStatus, the status the server had before the resize, so
				// it should return to its starting state. For example, a resize started from
				// SHUTOFF waits here for SHUTOFF, with ACTIVE or SHUTOFF also accepted as an end
				// state.
				this.waitForServerStatus(serverUuid, ServerAction.RESIZE_CONFIRM, previousStatus, alternateStatusList, OpenStackClientUtils.getWaitForServerResizeConfirmTimeoutInSeconds());
			}
			else {
				logger.fine("Resize failed or resize confirmation completed out-of-band for server: " + serverUuid);
			}
			// verify resize was successful
			if(!flavorId.equals( server.getFlavorId())){
				OpenStackClientException oe = new OpenStackClientException(MESSAGES, "log.severe.server.flavorId.is.unResized",serverUuid,status,flavorId);
				throw oe;
			}
			
		} else {
			OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "resizeServerConfirm", server, ServerAction.RESIZE_CONFIRM, Server.ServerStatus.VERIFY_RESIZE.toString() + ", " +
					Server.ServerStatus.ACTIVE.toString() + ", " + Server.ServerStatus.SHUTOFF.toString());
		}
		
		logger.exiting(CLASS_NAME, "resizeServerConfirm");
	}

	@Override
	public String backupVirtualServer(String serverUuid, String name, String backupType, String rotation) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "backupVirtualServer");
		
		// Check for acceptable arguments
		if (serverUuid == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "backupVirtualServer", MESSAGES.getString("log.severe.server.uuid.is.null"));
		}
		if (name == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "backupVirtualServer", MESSAGES.getString("log.severe.server.backupname.is.null"));
		}
		if (backupType == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "backupVirtualServer", MESSAGES.getString("log.severe.server.backuptype.is.null"));
		}
		if (rotation == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "backupVirtualServer", MESSAGES.getString("log.severe.server.backuprotation.is.null"));
		}

		// All four values go into the backup request, and each was required to be non-null above.
		BackupVirtualServerRequestFactory factory = new BackupVirtualServerRequestFactory(name, backupType, rotation);
		Request request = factory.createJSONRequest();
		
		Access access = this.accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = this.services.getComputeService(access);
		Response serverActionResponse = computeService.performServerAction(serverUuid, request);
		serverActionResponse = checkResponseStatus(serverUuid, "backupVirtualServer", request, computeService, access, serverActionResponse);
		
		// The id of the backup image is parsed from the server action response body.
		String uuid = new ServerActionParser(serverActionResponse).parse().getId();
		this.clientCache.newImageCreated();
		logger.exiting(CLASS_NAME, "backupVirtualServer", uuid);
		
		return uuid;
	}
	
	@Override
	public Port createPort(Port port) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "createPort", port);
		
		// Check for acceptable arguments
		if (port == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "createPort", MESSAGES.getString("log.severe.port.is.null"));
		}
		// An empty network id is rejected the same way as a null one.
		if (port.getNetworkId() == null || port.getNetworkId().isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "createPort", MESSAGES.getString("log.severe.network.id.is.null"));
		}
		
		JSONRequestFactory factory = new CreatePortRequestFactory(port);
		Request request = factory.createJSONRequest();
		
		// The port's own tenant id chooses the access scope, so a port can be created in a tenant
		// other than the current one.
		Access access = this.accessManager.getCurrentUserTenantScopedAccess(port.getTenantId());
		OpenStackNetworkServiceByHttp networkService = this.services.getNetworkService(access);
		Response response = networkService.createPort(request);
		if (isAuthTokenExpired(response)) {
			access = this.accessManager.refreshAccess(access);
  			networkService.updateAccesInfo(access);
  			response = networkService.createPort(request);
		}
		if (response.isSuccessful() == false) {
        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "createPort", response);
		}
		Port newPort = new PortParser(response).parse();
		
		logger.exiting(CLASS_NAME, "createPort", newPort);
		
		return newPort;
	}
	
}
