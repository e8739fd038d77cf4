package com.ibm.cfs.openstack.client.impl.internal;
import com.ibm.cfs.openstack.client.IaaSGatewayClient;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.OpenStackClientConfiguration;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientOverLimitException;
import com.ibm.cfs.openstack.client.io.parsers.internal.ImageParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.ImagesParser;
import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.openstack.client.resources.Endpoint;
import com.ibm.cfs.openstack.client.resources.Image;
import com.ibm.cfs.openstack.client.resources.Images;
import com.ibm.cfs.openstack.client.resources.OpenStackEvent;
import com.ibm.cfs.openstack.client.resources.Service;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.nls.LocalizedMessages;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenStackClientByHttp implements OpenStackClient {
   /* Message localization */
   private static final LocalizedMessages MESSAGES = Messages.getInstance();
   private static final Logger logger = Log.getInstance();

   private static final String CLASS_NAME = OpenStackClientByHttp.class.getName();
   
   /* OpenStack client related variables */
   private AccessManager accessManager;
   private OpenStackServices services;
   private OpenStackServiceConnections connections;
   
   
   private OpenStackClientConfiguration clientConfig;
   private OpenStackClientCache clientCache;
   private Tenant defaultTenant;
   private IaaSGatewayClient iaasGatewayClient;
   private List<Endpoint> identityEndpointList;
   
   
   
   /* OpenStack service names */
   private static final String OPENSTACK_MGMT_COMPUTE_SERVICE = "compute";
   private static final String OPENSTACK_MGMT_IMAGE_SERVICE = "image";
   /* Separator for composite status */
   private static final String STATUS_SEPARATOR = ", ";
   
   /* Glance related OpenStack REST API related constants */
   private static final String OPENSTACK_IMAGE_HEADER_PREFIX = "x-image-meta";
   private static final String OPENSTACK_IMAGE_HEADER_GLANCE_COPY = "x-glance-api-copy-from";
   private static final String OPENSTACK_IMAGE_PATCH = "application/openstack-images-v2.0-json-patch";
   
   /**
    * Creates an instance of the OpenStackClient using the provided parameters.
    * 
    * @param iaasGatewayClient The IaasGatewayClient used to access the OpenStack cloud.
    * @param clientConfig The OpenStackClient configuration.
    * 
    * @throws OpenStackClientException A general exception occurred using the client.
    */
   public OpenStackClientByHttp(IaaSGatewayClient iaasGatewayClient, OpenStackClientConfiguration clientConfig) 
       throws OpenStackClientException {
      logger.entering(CLASS_NAME, "OpenStackClientByHttp", clientConfig);
      
      Assertions.assertNotNull(OpenStackClientConfiguration.class, "clientConfig", (Object)clientConfig);
      this.clientConfig = clientConfig;
      
      this.iaasGatewayClient = iaasGatewayClient;
      // Only clientConfig is asserted, so a null iaasGatewayClient ends here with a
      // NullPointerException.
      accessManager = this.iaasGatewayClient.getAccessManager();
      
      this.defaultTenant = this.iaasGatewayClient.getDefaultTenant();
      
      // Services and connections are both obtained from clientConfig. All four service connections
      // below are built from the same access and region.
      services = OpenStackServices.getInstance(clientConfig);
      connections = OpenStackServiceConnections.getInstance(clientConfig);
      
      /*
       * Retrieve the Access and HttpConnection to access the services
       */
      Access systemUserDefaultTenantAccess = accessManager.getSystemUserDefaultTenantScopedAccess();
      
      // Each service is wired the same way: first the connection, then the base URI and version
      // taken from the same connections object.
      HttpConnection computeServiceConnection =  connections.getComputeServiceConnection(systemUserDefaultTenantAccess, 
                                                                                            clientConfig.getRegionName());
      
      services.setComputeServiceConnection(computeServiceConnection);
      services.setComputeBaseUri(connections.getComputeBaseUri());
      services.setComputeServiceVersion(connections.getComputeVersion());
      
      HttpConnection imageServiceConnection = connections.getImageServiceConnection(systemUserDefaultTenantAccess, 
                                                                                    clientConfig.getRegionName());
      services.setImageServiceConnection(imageServiceConnection);
      services.setImageBaseUri(connections.getImageBaseUri());
      services.setImageServiceVersion(connections.getImageVersion());
      
      HttpConnection networkServiceConnection =  connections.getNetworkServiceConnection(systemUserDefaultTenantAccess, 
                                                                                         clientConfig.getRegionName() );                                                                             
      services.setNetworkServiceConnection(networkServiceConnection);
      services.setNetworkBaseUri(connections.getNetworkBaseUri());
      services.setNetworkServiceVersion(connections.getNetworkVersion());
      
      HttpConnection volumeServiceConnection = connections.getVolumeServiceConnection(systemUserDefaultTenantAccess, 
                                                                                      clientConfig.getRegionName());
      services.setVolumeServiceConnection(volumeServiceConnection);
      services.setVolumeBaseUri(connections.getVolumeBaseUri());
      services.setVolumeServiceVersion(connections.getVolumeVersion());
      
      // The volume service is checked for this region after all connections are wired and before
      // the cache is built.
      OpenStackClientUtils.checkOSService(systemUserDefaultTenantAccess, Service.ServiceType.VOLUME, clientConfig.getRegionName());
      
      
      /*
       * Set up the cache collectors and associate them with the OpenStack client cache.
       */
      clientCache = new OpenStackClientCache(this.clientConfig);
      
      //Cache the hypervisors
      clientCache.refreshCachedHypervisors(getLatestHypervisors());
      
      //Add the image collector
      clientCache.setImageCacheColletor(new ImageCacheCollector());
      
      //Add the server collector
      clientCache.setServerCacheColletor(new ServerCacheCollector());
            
      //Add the network collector
      clientCache.setNeutronCacheColletor(new NeutronCacheCollector());

      //Add the Nova collector
      clientCache.setNovaCacheColletor(new NovaCacheCollector());
      
      //Add the volume collector
      clientCache.setVolumeCacheColletor(new VolumeCacheCollector());
      
      //Add the volume snapshot collector
      clientCache.setVolumeSnapshotCacheColletor(new VolumeSnapshotCacheCollector());
      
      //Start the cache collectors
      clientCache.start();
      
      logger.exiting(CLASS_NAME, "OpenStackClientByHttp");
   }

   /**
    * Indicates whether a simple token is used for OpenStack REST API authentication.
    * 
    * @return <b>true</b> if a secret is used for REST API authentication; <b>false</b> 
    *         if users and passwords are used instead. 
    */
   @Override
   public boolean isSimpleTokenAuthEnabled() {
      return accessManager.isSimpleTokenAuthEnabled();
   }
   
   
/**
    * Validates the status of the authentication token and indicates if the
    * token has expired.
    * @param response The response received when executing the request.
    * @return True if the authentication token has expired, False if it has not.
    */
   private boolean isAuthTokenExpired(Response response){
      // Only HTTP 401 counts as an expired token. A 403 or any other failure is left to the
      // caller's isSuccessful check.
      if(response.getStatus() == 401){
         return true;
      }
      return false;
   }
 
   /**
    * Pings the cloud to determine if it is available.
    * 
    * @throws OpenStackClientException A general exception occurred using the client.
    * @throws ConnectionFailureException A problem occurred communicating with OpenStack.
    */
   @Override
   public void pingCloud() throws OpenStackClientException, ConnectionFailureException {
      logger.entering(CLASS_NAME, "pingCloud");

      Response versionResponse = null;
      Access access = accessManager.getSystemUserNonTentantScopedAccess();
      // Only the default-tenant scoped access is used by the probes below.
      access = accessManager.getSystemUserTenantScopedAccess(defaultTenant.getId());
      
      OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
      versionResponse = computeService.getVersion();

      // On a 401 the token for the default tenant is refreshed and the version call is repeated
      // once. Later probes reuse the refreshed access.
      if(isAuthTokenExpired(versionResponse)) {    
         access = accessManager.refreshSystemUserTenantScopedAccess(defaultTenant.getId());
         computeService.updateAccesInfo(access);
         versionResponse = computeService.getVersion();
      }
      
      // Each service is probed through its version endpoint, in the order compute, image, network.
      if(!versionResponse.isSuccessful()) {
         //Compute service is down
         OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "pingCloud", versionResponse);
      }
      
      // The image service probe reuses the access from the compute probe, including a token
      // refreshed there.
      OpenStackImageServiceByHttp imageService = services.getImageService(access);
      versionResponse = imageService.getVersion();
      
      if(isAuthTokenExpired(versionResponse)) {    
         access = accessManager.refreshSystemUserTenantScopedAccess(defaultTenant.getId());
         imageService.updateAccesInfo(access);
         versionResponse = imageService.getVersion();
      }      
         
      if(!versionResponse.isSuccessful()) {
         //Image service is down
         OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "pingCloud", versionResponse);
      }
      
      
      
      //ping networking
      access = accessManager.getSystemUserTenantScopedAccess(defaultTenant.getId());
      OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
      versionResponse = networkService.getVersion();
      
      if(isAuthTokenExpired(versionResponse)) {    
         access = accessManager.refreshSystemUserTenantScopedAccess(defaultTenant.getId());
         networkService.updateAccesInfo(access);
         versionResponse = networkService.getVersion();
      }
      
      if(!versionResponse.isSuccessful()) {
         OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "pingCloud", versionResponse);
      }
      //Restart the cache collectors
      clientCache.start();
      
      logger.exiting(CLASS_NAME, "pingCloud");
   }
   
   
   /**
    * Waits for an Image Event. This method will wait up until the timeout period is exceeded for an
    * event to occur. The listening for events for images will depend upon the event queue used by the
    * client. 
    * 
    * @param timeout A long value indicating the maximum wait time for an event.
    * @return The OpenStackEvent for the Image change.
    * @throws InterruptedException If the thread was interrupted this exception will be thrown.
    */
   @Override
   public OpenStackEvent waitForImageEvent(long timeout) throws InterruptedException{
     return this.clientCache.waitForImageEvent(timeout);
   }
   
   /**
    * Waits for an Deployment Event. This method will wait up until the timeout period is exceeded for an
    * event to occur. The listening for events for Deployments will depend upon the event queue used by the
    * client. <b>The Deployment Events will track the server events.</b> 
    * 
    * @param timeout A long value indicating the maximum wait time for an event.
    * @return The OpenStackEvent for the Deployment change.
    * @throws InterruptedException If the thread was interrupted this exception will be thrown.
    */
   @Override
   public OpenStackEvent waitForDeploymentEvent(long timeout) throws InterruptedException {
     return this.clientCache.waitForDeploymentEvent(timeout);
   }
   
   /**
    * Shuts down waiting for an image event. Any existing waiters will periodically check
    * to see if the shutdown indicator has been set to shutdown. This should result in 
    * ceasing the collection of cache events.
    * 
    * @throws InterruptedException If the thread was interrupted this exception will be thrown.
    */
   @Override
   public void shutdownWaitForImageEvent() throws InterruptedException {
      clientCache.shutdownWaitForImageEvent();
   }
   
   /**
    * Shuts down waiting for a deployment event. Any existing waiters will periodically check
    * to see if the shutdown indicator has been set to shutdown. This should result in 
    * ceasing the collection of cache events.
    * 
    * @throws InterruptedException If the thread was interrupted this exception will be thrown.
    */
   @Override
   public void shutdownWaitForDeploymentEvent() throws InterruptedException {
      clientCache.shutdownWaitForDeploymentEvent();
   }
   
   /**
    * Shuts down waiting for a volume event. Any existing waiters will periodically check
    * to see if the shutdown indicator has been set to shutdown. This should result in 
    * ceasing the collection of cache events.
    * 
    * @throws InterruptedException If the thread was interrupted this exception will be thrown.
    */
   @Override
   public void shutdownWaitForVolumeEvent() throws InterruptedException {
      clientCache.shutdownWaitForVolumeEvent();
   }
   
   /**
    * Shuts down all event cache collectors.
    * 
    * @throws InterruptedException If the thread was interrupted this exception will be thrown.
    */
   @Override
   public void shutdown() throws InterruptedException {
      clientCache.shutdown();
   }
   
   /**
    * Cache collector for the image cache
    */
   private class ImageCacheCollector implements Runnable {
      private final String IMAGE_CACHE_COLLECTOR_CLASS_NAME = ImageCacheCollector.class.getName();
      /**
       * This is the number of consecutive over-limit failures tolerated before the cached images
       * are cleared.
       */
      private final int OVER_LIMIT_MAXIMUM = 3;
      private int overLimitCount = 0;
      
      /**
       * Clearing the cache also resets the over-limit count, so the next over-limit series starts
       * again from zero.
       */
      private void exceptionClearCache(Exception e) {
         clientCache.clearCachedImages();
         overLimitCount = 0;
         logger.log(Level.WARNING, MESSAGES.getString("log.warning.client.cache.collection", new Object[] {e.getLocalizedMessage()}), e);
      }
      
      @Override
      public void run() {
         logger.entering(IMAGE_CACHE_COLLECTOR_CLASS_NAME, "run");
         
         try {
            // The cache supplies its own changes-since value, so each run fetches only images
            // changed since the last refresh rather than the whole list.
            String changesSince = clientCache.getChangesSinceForImages();
            Images images = getImages(changesSince);
            clientCache.refreshCachedImages(images);
            // A successful refresh resets the count, so only consecutive over-limit failures reach
            // the maximum.
            overLimitCount = 0;
         }
         catch(OpenStackClientOverLimitException e) {
            // Over-limit responses are counted rather than treated as failures right away. Two in
            // a row leave the cache untouched, and a third clears it.
            overLimitCount++;
            logger.fine("Image cache request is over the limit: " +e.getDetailedMessage(Locale.getDefault()));
            if(overLimitCount >= OVER_LIMIT_MAXIMUM) {
               /* Only clear the cache once the over limit maximum is reached */
               exceptionClearCache(e);
            }
         }
         catch (Exception e) {
            // Any other failure clears the image cache at once. It does not wait for repeated
            // failures the way the over-limit case does.
            exceptionClearCache(e);
         }  
         
         logger.exiting(IMAGE_CACHE_COLLECTOR_CLASS_NAME, "run");
      }
   }
   
   /**
    * Gets the Images.
    * 
    * @return the Images.
    * @exception OpenStackClientException A general exception occurred using the client.
    * @throws ConnectionFailureException thrown if there is a problem communicating with the
    *              OpenStack REST API.
    */
   @Override
   public Images getImages() throws OpenStackClientException, ConnectionFailureException {
      logger.entering(CLASS_NAME, "getImages");
      // Callers get the cached list whenever one exists. Only when the cache has nothing is a
      // full, unfiltered fetch made with a null changes-since value.
      Images images = clientCache.getCachedImages();
      if(images != null) {
         logger.exiting(CLASS_NAME, "getImages", "Returning images from the cache.");      
         return images;
      }
      images = getImages(null);
      logger.exiting(CLASS_NAME, "getImages");
      return images;
   }
   
   /**
    * Gets the existence of the given hypervisor type.
    * 
    * @param hypervisorType The type of hypervisor to check.
    * 
    * @return <b>true</b> if the hypervisor type exists, <b>false</b> if the hypervisor type
    *         does not exist.
    */
   @Override
   public boolean hypervisorExists(String hypervisorType) {
      logger.entering(CLASS_NAME, "hypervisorExists", hypervisorType);
      Assertions.assertNotNull(String.class, "hypervisorType", hypervisorType);
      boolean hypervisorExists = clientCache.hypervisorExists(hypervisorType);
      logger.exiting(CLASS_NAME, "hypervisorExists", hypervisorExists);
      return hypervisorExists;
   }
   
   /**
    * Gets the Images since the specified time.
    * 
    * @param changesSince Only return results that have <b>only</b> changed since the supplied instant, null returns everything.
    * @return the Images.
    * @exception OpenStackClientException A general exception occurred using the client.
    * @throws ConnectionFailureException thrown if there is a problem communicating with the
    *              OpenStack REST API.
    */
   private Images getImages(String changesSince) throws OpenStackClientException, ConnectionFailureException {
      logger.entering(CLASS_NAME, "getImages", changesSince);
      List<Image> finalImagesList = new ArrayList<Image>();
      Images finalImages = new Images();
      Images tmpImages = null;
      // The first request is sent with a null marker so it starts from the beginning of the
      // collection.
      boolean initialLoopIteration = true;
      Response imagesResponse = null;
      
      // Paging uses the system user's access scoped to the default tenant. This access is
      // refreshed in place on a 401 so later pages reuse the new token.
      Access access = accessManager.getSystemUserTenantScopedAccess(defaultTenant.getId());
      do {
         String marker = null;
         if(!initialLoopIteration) { 
            /*
             * Retrieve the marker from the Images we have recieved so far.
             */
            List<Image> tmpImagesList = tmpImages.getImages();
            // The marker is the id of the last image on the previous page. The loop condition
            // guarantees that page was non-empty, so index size() - 1 is valid. For a page of 10
            // images, get(9) supplies the marker.
            Image tmpImage = tmpImagesList.get(tmpImagesList.size() - 1);
            marker = tmpImage.getId();
            // Without an id there is nothing to page from, so the previous page's response is
            // reported as a service failure.
            if(marker == null) {
               OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getImages", imagesResponse);
            }
            logger.fine("Getting images using marker: " +marker);
         }         
         
         OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
         imagesResponse = computeService.getImagesDetail(marker, changesSince);
         
         // Only one retry is made after a refresh. A second 401 is not retried and falls through
         // to the isSuccessful check below.
         if(isAuthTokenExpired(imagesResponse)) {    
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);  
            imagesResponse = computeService.getImagesDetail(marker, changesSince);
         }
         
         ImagesParser imagesParser = new ImagesParser(imagesResponse);
         tmpImages = imagesParser.parse();
         
         if(!imagesResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getImages", imagesResponse);
         }
         
         finalImagesList.addAll(tmpImages.getImages());
         initialLoopIteration=false;
      }
      // Paging continues until a page comes back null, empty or flagged as end of collection. A
      // page with images but no end flag always triggers one more request. For example, 25 images
      // served 10 per page take three requests, plus a fourth only if the third is not flagged as
      // the end.
      while((tmpImages.getImages() != null) && (!(tmpImages.getImages().isEmpty())) 
               && !(tmpImages.isEndOfCollection()));
      
      // Only the last page's response is kept on the result.
      finalImages.setResponse(imagesResponse);

      finalImages.setImages(finalImagesList);
      
      // Each image costs one extra V1 request here. A list of 40 images therefore makes 40 more
      // calls after paging ends.
      for (Image image : finalImagesList) {
         setV1ImageAttributes(access, image);
         clientCache.checkImageHypervisorDetails(image);
      }
      

      logger.exiting(CLASS_NAME, "getImages", finalImagesList.size());
      return finalImages;
   }
   
   /**
    * Gets the Image with the given uuid.
    * 
    * @param imageUuid The OpenStack universally unique identifier.
    * @return The Image with the specified uuid.
    * @exception OpenStackClientException A general exception occurred using the client.
    * @throws ConnectionFailureException thrown if there is a problem communicating with the
    *              OpenStack REST API.
    */
   @Override
   public Image getImage(String imageUuid) throws OpenStackClientException, ConnectionFailureException {
      logger.entering(CLASS_NAME, "getImage", imageUuid);
      // A null id is rejected before the cache is consulted.
      if (imageUuid == null) {
         OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "getImage", 
                                                                            MESSAGES.getString("log.severe.image.uuid.is.null"));
      }
      
      // A cached image is returned as is. No request is made, and its V1 attributes are whatever
      // they were when it was cached.
      Image cachedImage = clientCache.getCachedImage(imageUuid);
      if(cachedImage != null) {
         logger.exiting(CLASS_NAME, "getImage", "Returning image from the cache: " +cachedImage);
         return cachedImage;
      }      
      
      Access access = accessManager.getSystemUserTenantScopedAccess(defaultTenant.getId());
      
      OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
      Response imageResponse = computeService.getImage(imageUuid);
      
      if(isAuthTokenExpired(imageResponse)) {    
         access = accessManager.refreshAccess(access);
         computeService.updateAccesInfo(access);
         imageResponse = computeService.getImage(imageUuid);
      }
      
      if(!imageResponse.isSuccessful()) {
         OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getImage", imageResponse);
      }
      
      ImageParser imageParser = new ImageParser(imageResponse);
      Image image = imageParser.parse();
      // The compute image detail lacks these fields, so they are filled from the image service's
      // V1 API before the image is returned.
      setV1ImageAttributes(access, image);
      clientCache.checkImageHypervisorDetails(image);

      logger.exiting(CLASS_NAME, "getImage", image);
      return image;
   }
   
   /*
    * Retrieves the image attributes only available through the V1 REST API.
    */
   private void setV1ImageAttributes(Access access, Image image) throws OpenStackClientException, ConnectionFailureException {
      Assertions.assertNotNull(Access.class, "access", (Object)access);
      Assertions.assertNotNull(Image.class, "image", (Object)image);
      
      Map<String, String> attributes = getV1ImageAttributes(access, image.getId());
      // A missing Owner header sets the owner to null.
      image.setOwner(attributes.get("X-Image-Meta-Owner"));
      
      // Is_public is applied only when the header is present. Otherwise the image keeps whatever
      // value it already had.
      String is_public=attributes.get("X-Image-Meta-Is_public");
    	  if(is_public != null) {
    		  image.setPublic(Boolean.parseBoolean(is_public));
    	  }
      
      image.setDiskFormat(attributes.get("X-Image-Meta-Disk_format"));
      image.setContainerFormat(attributes.get("X-Image-Meta-Container_format"));
      // Boolean.parseBoolean returns false for a missing header, so an absent Protected header
      // clears the flag.
      image.setProtected(Boolean.parseBoolean(attributes.get("X-Image-Meta-Protected")));
   
   }

   
   /*
    * Retrieves the image attributes through the V1 REST API.
    */
   @SuppressWarnings("unchecked")
   private Map<String, String> getV1ImageAttributes(Access access, String imageUUID) throws OpenStackClientException, ConnectionFailureException {
      // A token refreshed in this method stays local, because Java passes the reference by value.
      // The caller's own access variable is not replaced.
      OpenStackImageServiceByHttp imageService = services.getImageService(access);
      Response imageV1Response = imageService.getV1Image(imageUUID);
      
      if(isAuthTokenExpired(imageV1Response)) {    
         access = accessManager.refreshAccess(access);
         imageService.updateAccesInfo(access);
         imageV1Response = imageService.getV1Image(imageUUID);
      }
      
      if(!imageV1Response.isSuccessful()) {
         OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getV1ImageAttributes", imageV1Response);
      }
      
      // The V1 response carries image metadata in its headers. The lookups in setV1ImageAttributes
      // depend on those header names matching the exact spellings used there.
      return (Map<String, String>)imageV1Response.getHeaders();
   }
   
   /**
    * Updates the Image name with the given parameters.
    * 
    * @param imageUuid The unique identifier of the image that is being changed.
    * @param newImageName The new name of the image.
    *  
    * @exception OpenStackClientException A general exception occurred using the client.
    * @throws ConnectionFailureException thrown if there is a problem communicating with the
    *              OpenStack REST API.
    */
   @Override
   public void updateImageName(String imageUuid, String newImageName) throws OpenStackClientException, ConnectionFailureException {
      logger.entering(CLASS_NAME, "updateImageName", new Object[]{imageUuid, newImageName});
      Assertions.assertNotNull(String.class, "imageUuid", (Object)imageUuid);
      Assertions.assertNotNull(String.class, "newImageName", (Object)newImageName);
      Map<String, String> attributes = new HashMap<String, String>();
      attributes.put("X-Image-Meta-Name", newImageName);
      this.updateImageAttributes(imageUuid, attributes);
      logger.exiting(CLASS_NAME, "updateImageName" );
   }
   
   /**
    * Updates the Image owner with the given parameters.
    * 
    * @param imageUUID The unique identifier of the image that is being changed.
    * @param tenantUUID The unique identifier of the new project.
    *  
    * @exception OpenStackClientException A general exception occurred using the client.
    * @throws ConnectionFailureException thrown if there is a problem communicating with the
    *              OpenStack REST API.
    */
   @Override
   public void updateImageOwner(String imageUUID, String tenantUUID) throws OpenStackClientException, ConnectionFailureException {
      logger.entering(CLASS_NAME, "updateImageOwner", new Object[]{imageUUID, tenantUUID});
      StringBuilder msg = new StringBuilder();
      msg.append("Updating image owner ").append(imageUUID).append(": ").append(imageUUID).append(" to : ").append(tenantUUID);
      logger.finest(msg.toString());
      Assertions.assertNotNull(String.class, "imageUUID", (Object)imageUUID);
      Assertions.assertNotNull(String.class, "tenantUUID", (Object)tenantUUID);
      Map<String, String> attributes = new HashMap<String, String>();
      attributes.put("X-Image-Meta-Owner", tenantUUID);
      this.updateImageAttributes(imageUUID, attributes);
      logger.exiting(CLASS_NAME, "updateImageOwner" );
   }
   
   /**
    * Updates the Image is_public with the given parameters.
    * 
    * @param imageUUID The unique identifier of the image that is being changed.
    * @param isPublic true or false
    *  
    * @exception OpenStackClientException A general exception occurred using the client.
    * @throws ConnectionFailureException thrown if there is a problem communicating with the
    *              OpenStack REST API.
    */
   @Override
   public void updateImageIsPublc(String imageUUID, boolean isPublic)
		 throws OpenStackClientException, ConnectionFailureException
   {
      logger.entering(CLASS_NAME, "updateImageIsPublc", new Object[]{imageUUID, isPublic});
      StringBuilder msg = new StringBuilder();
      msg.append("Updating image is_public ").append(imageUUID).append(": ").append(imageUUID).append(" to : ").append(isPublic);
      logger.finest(msg.toString());
      Assertions.assertNotNull(String.class, "imageUUID", (Object)imageUUID);
      Map<String, String> attributes = new HashMap<String, String>();
      // Boolean.toString yields exactly "true" or "false", which is what the V1 header expects.
      String is_public=Boolean.toString(isPublic);
      attributes.put("X-Image-Meta-Is_public", is_public);
      this.updateImageAttributes(imageUUID, attributes);
      logger.exiting(CLASS_NAME, "updateImageIsPublc" );
	 
   }
      
   /**
    * Updates the Image customized properties with the given parameters.
    * 
    * @param imageUUID The unique identifier of the image that is being changed.
    * @param attributes The customized property to be set or changed.
    *  
    * @exception OpenStackClientException A general exception occurred using the client.
    * @throws ConnectionFailureException thrown if there is a problem communicating with the
    *              OpenStack REST API.
    */
   @Override
   public void updateImageCustomizedProperty(String imageUUID, Map<String, String> attributes) 
            throws OpenStackClientException, ConnectionFailureException {
      logger.entering(CLASS_NAME, "updateImageCustomizedProperty", new Object[]{imageUUID, attributes});
      Assertions.assertNotNull(String.class, "imageUUID", (Object)imageUUID);
      Assertions.assertNotNull(Map.class, "attributes", (Object)attributes);
      
      // Custom properties are sent as dynamically named headers, for example
      // X-Image-Meta-Property-Architecture
      // X-Image-Meta-Property-Hypervisor_type
      Map<String, String> newAttributes = new HashMap<String, String>();
      for(String attributeName : attributes.keySet()) {
         StringBuilder msg = new StringBuilder();
         msg.append("Updating image property ").append(imageUUID).append(": ").append(attributeName).append(" = ").append(attributes.get(attributeName));
         logger.finest(msg.toString());
         
         // Each custom key gets the property prefix. For example, "architecture" becomes
         // "X-Image-Meta-Property-architecture".
         newAttributes.put("X-Image-Meta-Property-"+attributeName, attributes.get(attributeName));  
      }
      this.updateImageAttributes(imageUUID, newAttributes);
      logger.exiting(CLASS_NAME, "updateImageCustomizedProperty" );
   }
   
   /*
    * Updates any attribute of the image based on the name value pair
    */
   private void updateImageAttributes(String imageUUID, Map<String, String> attributes) throws OpenStackClientException, ConnectionFailureException {
      Assertions.assertNotNull(String.class, "imageUUID", (Object)imageUUID);
      Assertions.assertNotNull(Map.class, "attributes", (Object)attributes);

      // An empty map makes no request and leaves the cache alone.
      if (attributes.size() > 0) {
         // Attribute updates always run as the system user in the default tenant, whichever user
         // asked for the change.
         Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
         
         OpenStackImageServiceByHttp imageService = services.getImageService(access);
         
         Request request = new Request("");
            
         /*
          * Convert to headers to use in request
          */
         Map<String,String> headers = new HashMap<String, String>();
         
         for(String attributeName : attributes.keySet()) {
            // Null keys are skipped rather than sent as headers.
            if (attributeName != null) {
               headers.put(attributeName, attributes.get(attributeName));
            }
         }
         /*
          * Add recommended property
          */
         headers.put("X-Glance-Registry-Purge-Props", Boolean.FALSE.toString());
         request.setHeaders(headers);
         Response imageV1Response = imageService.updateV1ImageAttributes(imageUUID, request);
         
         if(isAuthTokenExpired(imageV1Response)) {    
            access = accessManager.refreshAccess(access);
            imageService.updateAccesInfo(access);
            imageV1Response = imageService.updateV1ImageAttributes(imageUUID, request);
         }
         
         if(!imageV1Response.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "updateImageAttributes", imageV1Response);
         }
         // The cached copy is dropped after the update so the next getImage fetches the new values
         // from the service.
         clientCache.invalidateImage(imageUUID);
      }  
   }
   
   /**
    * Deletes an Image with the provided uuid.
    * 
    * @param imageUuid The Image to delete.
    * @exception OpenStackClientException A general exception occurred using the client.
    * @throws ConnectionFailureException thrown if there is a problem communicating with the
    *              OpenStack REST API.
    */
   @Override
   public void deleteImage(String imageUuid) throws OpenStackClientException, ConnectionFailureException {      
      logger.entering(CLASS_NAME, "deleteImage", imageUuid);
      // A null id is rejected before any access is fetched or any request is made.
      if (imageUuid == null) {
         OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "deleteImage", 
             MESSAGES.getString("log.severe.image.uuid.is.null"));
      }

      // Deletion runs with the current user's access, using the current or default tenant. It is
      // subject to that user's permissions, unlike the attribute updates.
      Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
      OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
      Response imageResponse = computeService.deleteImage(imageUuid);
      
      if(isAuthTokenExpired(imageResponse)) {    
         access = accessManager.refreshAccess(access);
         computeService.updateAccesInfo(access);
         imageResponse = computeService.deleteImage(imageUuid);
      }
      
      if(!imageResponse.isSuccessful()) {
         OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "deleteImage", imageResponse);
      }
      logger.exiting(CLASS_NAME, "deleteImage", imageUuid);
   }
}
