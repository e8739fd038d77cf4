/*
 * Implements the OpenStack client over HTTP. Most public operations follow the same path: pick an
 * Access from the access manager (system user or current user, scoped to a tenant or a domain),
 * get a per-service handler (compute, image, network, volume, gateway or identity) from
 * OpenStackServices, and send one REST request. If the response has the unauthorized status, the
 * operation refreshes the Access, pushes it into the handler and retries once; a failure that
 * remains goes to OpenStackClientUtils. The constructor must run first: it wires the compute,
 * image, network and volume connections, loads hypervisors and starts six Runnable collectors on
 * an OpenStackClientCache. Reads of images, servers, flavors, hypervisors, networks, subnets and
 * ports try that cache before calling the service, and the collectors call the same private fetch
 * methods to keep the cache current. Paged image and server listings follow markers until a page
 * is empty or flagged as the end of the collection.
 */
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
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.openstack.client.io.parsers.internal.FlavorExtraSpecsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.FlavorParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.FlavorsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.KeypairsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.SecurityGroupsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.ServerParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.SnapshotParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.SnapshotsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.TenantUsageParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.VolumeAttachmentsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.VolumeParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.VolumesParser;
import com.ibm.cfs.openstack.client.requests.internal.CreateServerRequestFactory;
import com.ibm.cfs.openstack.client.resources.Flavor;
import com.ibm.cfs.openstack.client.resources.FlavorExtraSpecs;
import com.ibm.cfs.openstack.client.resources.Flavors;
import com.ibm.cfs.openstack.client.resources.Hypervisors;
import com.ibm.cfs.openstack.client.resources.Keypairs;
import com.ibm.cfs.openstack.client.resources.SecurityGroups;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.ServerSettings;
import com.ibm.cfs.openstack.client.resources.Snapshot;
import com.ibm.cfs.openstack.client.resources.Snapshots;
import com.ibm.cfs.openstack.client.resources.TenantUsage;
import com.ibm.cfs.openstack.client.resources.Volume;
import com.ibm.cfs.openstack.client.resources.VolumeAttachments;
import com.ibm.cfs.openstack.client.resources.Volumes;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.openstack.client.Constants;
import com.ibm.cfs.openstack.client.OpenStackServerOperationStatusVerifier;
import com.ibm.cfs.openstack.client.io.parsers.ServiceCatalogParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.CinderVolumesParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.ServersParser;
import com.ibm.cfs.openstack.client.requests.internal.SetServerMetadataRequestFactory;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.openstack.client.resources.CinderVolumes;
import com.ibm.cfs.openstack.client.resources.ServerAction;
import com.ibm.cfs.openstack.client.resources.Servers;
import com.ibm.cfs.openstack.client.resources.ServiceCatalog;
import com.ibm.cfs.openstack.client.io.parsers.internal.ServerActionParser;
import com.ibm.cfs.openstack.client.requests.internal.RebootServerActionRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.RenameServerRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.ServerAdminActionRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.SnapshotActionRequestFactory;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.io.parsers.internal.PortParser;
import com.ibm.cfs.openstack.client.requests.internal.BackupVirtualServerRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.CreatePortRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.JSONRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.ResizeServerActionRequestFactory;
import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.rest.client.BaseRequest;
import com.ibm.cfs.rest.client.OctetRequest;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import com.ibm.cfs.openstack.client.io.parsers.internal.KeypairParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.NetworkParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.NetworksParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.PortsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.SubnetParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.SubnetsParser;
import com.ibm.cfs.openstack.client.notifications.events.internal.RequestEvent;
import com.ibm.cfs.openstack.client.requests.internal.CreateKeypairRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.CreateNetworkRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.CreateSubnetRequestFactory;
import com.ibm.cfs.openstack.client.resources.Keypair;
import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.openstack.client.resources.Networks;
import com.ibm.cfs.openstack.client.resources.Ports;
import com.ibm.cfs.openstack.client.resources.Subnet;
import com.ibm.cfs.openstack.client.resources.Subnets;
import com.ibm.cfs.openstack.client.io.parsers.internal.AvailabilityZonesParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.HypervisorParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.HypervisorServersParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.HypervisorStatsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.HypervisorsParser;
import com.ibm.cfs.openstack.client.requests.internal.UpdateNetworkRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.UpdatePortDeviceIdRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.UpdateSubnetRequestFactory;
import com.ibm.cfs.openstack.client.resources.AvailabilityZones;
import com.ibm.cfs.openstack.client.resources.HypervisorServers;
import com.ibm.cfs.openstack.client.resources.HypervisorStats;
import com.ibm.cfs.openstack.client.io.parsers.internal.CinderVolumeParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.ConsoleLogParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.TenantsParser;
import com.ibm.cfs.openstack.client.requests.internal.AttachCinderVolumeRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.CreateCinderVolumeRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.UpdateCinderVolumeRequestFactory;
import com.ibm.cfs.openstack.client.resources.ConsoleLog;
import com.ibm.cfs.openstack.client.resources.OpenStackVolumeEvent;
import com.ibm.cfs.openstack.client.resources.Tenants;
import java.util.HashSet;

/**
 * Per-instance state is the cache, the default tenant, the gateway client and the memoized
 * identity endpoint list. Every retry calls updateAccesInfo on the service handler it used, so a
 * refreshed token stays in that handler for later calls made through the same services object.
 */
public class OpenStackClientByHttp implements OpenStackClient {
   /* Message localization */
   private static final LocalizedMessages MESSAGES = Messages.getInstance();
   /**
    * Shared logger for the entering, exiting and throwing trace records, and for the fine and
    * finest detail that is written only when those levels are enabled.
    */
   private static final Logger logger = Log.getInstance();

   /**
    * Source-class name passed to every entering, exiting and throwing trace call and to
    * OpenStackClientUtils when a failed response or an illegal argument is reported.
    */
   private static final String CLASS_NAME = OpenStackClientByHttp.class.getName();
   
   /* OpenStack client related variables */
   private AccessManager accessManager;
   /**
    * Supplies the per-service HTTP handlers; the constructor stores the connection, base URI and
    * version for each service here before any request is made.
    */
   private OpenStackServices services;
   /**
    * Used only in the constructor, to look up the four service connections and their base URIs and
    * versions for the configured region.
    */
   private OpenStackServiceConnections connections;
   
   
   /**
    * Kept so the cache can be built from it and so each connection lookup can read the region
    * name.
    */
   private OpenStackClientConfiguration clientConfig;
   /**
    * Holds the cached images, servers, flavors, hypervisors, neutron resources, volumes and
    * snapshots, plus the event queues the waitFor...Event methods read; it owns the collector
    * threads started in the constructor and in pingCloud.
    */
   private OpenStackClientCache clientCache;
   /**
    * Tenant whose id scopes the system-user access for pings, image listings and the all-tenant
    * volume and snapshot listings.
    */
   private Tenant defaultTenant;
   /**
    * Provides the access manager and default tenant at construction, and later a second
    * OpenStackServices source for the gateway pass-through requests, getEndpoints and getServices.
    */
   private IaaSGatewayClient iaasGatewayClient;
   /**
    * Identity endpoints memoized by getIdentityEndpointList; it is set only when the catalog
    * returns at least one endpoint, so until then every call queries the gateway again.
    */
   private List<Endpoint> identityEndpointList;
   
   
   
   /* OpenStack service names */
   private static final String OPENSTACK_MGMT_COMPUTE_SERVICE = "compute";
   private static final String OPENSTACK_MGMT_IMAGE_SERVICE = "image";
   /* Separator for composite status */
   private static final String STATUS_SEPARATOR = ", ";
   
   /* Glance related OpenStack REST API related constants */
   private static final String OPENSTACK_IMAGE_HEADER_PREFIX = "x-image-meta";
   /**
    * These three values also appear as string literals in dumpHeaders and sendAdminPutRequest, so
    * changing a constant here does not change those methods.
    */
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
      // Construction performs network calls and starts background threads; it fails if any
      // connection lookup or the first hypervisor request fails.
      logger.entering(CLASS_NAME, "OpenStackClientByHttp", clientConfig);
      
      // Checked before the configuration is stored, because the region name and the cache both
      // depend on it.
      Assertions.assertNotNull(OpenStackClientConfiguration.class, "clientConfig", (Object)clientConfig);
      this.clientConfig = clientConfig;
      
      this.iaasGatewayClient = iaasGatewayClient;
      // The access manager and the default tenant both come from the gateway client, so every
      // request this client sends uses credentials that the gateway manages.
      accessManager = this.iaasGatewayClient.getAccessManager();
      
      // Kept as a field because its id later scopes the system-user access for pings, image
      // listings and the all-tenant volume and snapshot listings.
      this.defaultTenant = this.iaasGatewayClient.getDefaultTenant();
      
      // Both objects are obtained from the configuration; the services object receives what the
      // connections object resolves below.
      services = OpenStackServices.getInstance(clientConfig);
      connections = OpenStackServiceConnections.getInstance(clientConfig);
      
      /*
       * Retrieve the Access and HttpConnection to access the services
       */
      Access systemUserDefaultTenantAccess = accessManager.getSystemUserDefaultTenantScopedAccess();
      
      // The system user's default-tenant access authenticates all four connection lookups for the
      // configured region. Each group of setters runs right after its lookup because the base-URI
      // and version getters take no arguments and return what the connections object holds after
      // that lookup.
      HttpConnection computeServiceConnection =  connections.getComputeServiceConnection(systemUserDefaultTenantAccess, 
                                                                                            clientConfig.getRegionName());
      
      // The compute handlers that services.getComputeService hands out later are built on this
      // connection, base URI and version.
      services.setComputeServiceConnection(computeServiceConnection);
      services.setComputeBaseUri(connections.getComputeBaseUri());
      services.setComputeServiceVersion(connections.getComputeVersion());
      
      HttpConnection imageServiceConnection = connections.getImageServiceConnection(systemUserDefaultTenantAccess, 
                                                                                    clientConfig.getRegionName());
      // Same wiring for the image service; pingCloud, the image methods and the image branch of
      // the admin requests rely on it.
      services.setImageServiceConnection(imageServiceConnection);
      services.setImageBaseUri(connections.getImageBaseUri());
      services.setImageServiceVersion(connections.getImageVersion());
      
      HttpConnection networkServiceConnection =  connections.getNetworkServiceConnection(systemUserDefaultTenantAccess, 
                                                                                         clientConfig.getRegionName() );                                                                             
      // Same wiring for the network service used by the port, subnet and network methods and by
      // the neutron collector.
      services.setNetworkServiceConnection(networkServiceConnection);
      services.setNetworkBaseUri(connections.getNetworkBaseUri());
      services.setNetworkServiceVersion(connections.getNetworkVersion());
      
      HttpConnection volumeServiceConnection = connections.getVolumeServiceConnection(systemUserDefaultTenantAccess, 
                                                                                      clientConfig.getRegionName());
      // Same wiring for the volume service; the Cinder API version stored here is what
      // getCinderAPIVersion reports to the parsers and request factories.
      services.setVolumeServiceConnection(volumeServiceConnection);
      services.setVolumeBaseUri(connections.getVolumeBaseUri());
      services.setVolumeServiceVersion(connections.getVolumeVersion());
      
      // Runs the OpenStackClientUtils check for the VOLUME service type against the default-tenant
      // access and configured region; its result is not stored.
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
      
      // At this point hypervisors were loaded synchronously through getLatestHypervisors before
      // any collector was attached, so hypervisorExists can answer from the cache as soon as the
      // constructor returns, and the collectors only run after clientCache.start().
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
      // Delegates to the access manager, which decides between a simple token and user/password
      // authentication.
      return accessManager.isSimpleTokenAuthEnabled();
   }
   
   
/**
    * Validates the status of the authentication token and indicates if the
    * token has expired.
    * @param response The response received when executing the request.
    * @return True if the authentication token has expired, False if it has not.
    */
   private boolean isAuthTokenExpired(Response response){
      // Only the status named by Constants.UNAUTHORIZED_RESPONSE_STATUS counts as an expired
      // token; every other unsuccessful response skips the refresh-and-retry step and goes
      // directly to error handling.
      if(response.getStatus() == Constants.UNAUTHORIZED_RESPONSE_STATUS){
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
      // Checks compute, image and network in that order; each check gets one token refresh and
      // retry before its failure is reported, and a failure on compute is reported before image is
      // tried.
      logger.entering(CLASS_NAME, "pingCloud");

      Response versionResponse = null;
      // This non-tenant-scoped access is replaced on the next line; only the tenant-scoped access
      // for the default tenant is used for the pings.
      Access access = accessManager.getSystemUserNonTentantScopedAccess();
      access = accessManager.getSystemUserTenantScopedAccess(defaultTenant.getId());
      
      // A version request is used as the liveness probe for compute.
      OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
      versionResponse = computeService.getVersion();

      if(isAuthTokenExpired(versionResponse)) {    
         // Uses refreshSystemUserTenantScopedAccess for the default tenant rather than
         // refreshAccess, so the renewed access is scoped to the same tenant as the original.
         access = accessManager.refreshSystemUserTenantScopedAccess(defaultTenant.getId());
         computeService.updateAccesInfo(access);
         versionResponse = computeService.getVersion();
      }
      
      // Any non-successful version response, including a second unauthorized one after the retry,
      // is handed to processServiceRequestException.
      if(!versionResponse.isSuccessful()) {
         //Compute service is down
         OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "pingCloud", versionResponse);
      }
      
      // Reuses the access from the compute check, which may already have been refreshed.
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
      // The access was fetched again for the default tenant before this handler was built, so a
      // refresh made during the image check is picked up only if the access manager returns it.
      OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
      versionResponse = networkService.getVersion();
      
      if(isAuthTokenExpired(versionResponse)) {    
         access = accessManager.refreshSystemUserTenantScopedAccess(defaultTenant.getId());
         networkService.updateAccesInfo(access);
         versionResponse = networkService.getVersion();
      }
      
      if(!versionResponse.isSuccessful()) {
         // A failed network ping is reported the same way as the compute and image failures.
         OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "pingCloud", versionResponse);
      }
      //Restart the cache collectors
      clientCache.start();
      
      // The cache was started again just before this, so a ping that gets through all three checks
      // also restarts the collectors after they were stopped.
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
     // Blocks on the cache's image event queue for up to the timeout; what is returned when the
     // timeout passes with no event is decided by the cache.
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
     // Deployment events come from the server cache's change tracking, so they depend on the
     // ServerCacheCollector running.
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
      // Signals the cache so that threads blocked in waitForImageEvent stop waiting.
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
      // Signals the cache so that threads blocked in waitForDeploymentEvent stop waiting.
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
      // Signals the cache so that threads blocked in waitForVolumeEvent stop waiting.
      clientCache.shutdownWaitForVolumeEvent();
   }
   
   /**
    * Shuts down all event cache collectors.
    * 
    * @throws InterruptedException If the thread was interrupted this exception will be thrown.
    */
   @Override
   public void shutdown() throws InterruptedException {
      // Stops all collectors through the cache; pingCloud calls clientCache.start() again, so a
      // later ping restarts them.
      clientCache.shutdown();
   }
   
   /**
    * Cache collector for the image cache
    */
   private class ImageCacheCollector implements Runnable {
      /**
       * Name used as the source class in this collector's trace records.
       */
      private final String IMAGE_CACHE_COLLECTOR_CLASS_NAME = ImageCacheCollector.class.getName();
      /**
       * Number of consecutive over-limit passes allowed before the cached images are dropped.
       */
      private final int OVER_LIMIT_MAXIMUM = 3;
      /**
       * Counts consecutive over-limit passes; it is reset after any successful pass and whenever
       * the cache is cleared.
       */
      private int overLimitCount = 0;
      
      /**
       * Clearing the cached images makes getImages and getImage call the service directly until a
       * later pass reloads the cache; the counter is reset so a new run of over-limit passes
       * starts from zero.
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
            // The cache supplies the changes-since value, so each pass requests only images
            // changed after the previous collection instead of the full list.
            String changesSince = clientCache.getChangesSinceForImages();
            Images images = getImages(changesSince);
            // The cache merges the changed images into what it holds.
            clientCache.refreshCachedImages(images);
            // A successful pass ends any run of over-limit failures.
            overLimitCount = 0;
         }
         catch(OpenStackClientOverLimitException e) {
            // Rate limiting is tolerated for a while: with a maximum of 3, the first and second
            // consecutive over-limit passes only log, the third reaches 3, clears the cache and
            // resets the counter to 0.
            overLimitCount++;
            logger.fine("Image cache request is over the limit: " +e.getDetailedMessage(Locale.getDefault()));
            if(overLimitCount >= OVER_LIMIT_MAXIMUM) {
               /* Only clear the cache once the over limit maximum is reached */
               exceptionClearCache(e);
            }
         }
         catch (Exception e) {
            // Any other failure, such as a lost connection or a parse error, drops the cached
            // images at once.
            exceptionClearCache(e);
         }  
         
         // Exceptions never leave run, so a failed pass does not stop later scheduled passes.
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
      // A null result means the cache has not been loaded yet or was cleared by the collector
      // after a failure.
      Images images = clientCache.getCachedImages();
      if(images != null) {
         logger.exiting(CLASS_NAME, "getImages", "Returning images from the cache.");      
         return images;
      }
      // A null changes-since value asks for every image, with all pages followed.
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
      // The answer comes only from the hypervisor cache filled in the constructor and refreshed by
      // NovaCacheCollector; no request is sent, so after the collector clears that cache the
      // result depends on how the cache answers when empty.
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
      // Images come from the compute service in pages; after all pages are read, each image gets a
      // second request to the image service for attributes that only the V1 API returns.
      logger.entering(CLASS_NAME, "getImages", changesSince);
      // Collects images across every page; the last page's Response is attached to the result.
      List<Image> finalImagesList = new ArrayList<Image>();
      Images finalImages = new Images();
      Images tmpImages = null;
      // The first request is sent without a marker; later requests continue after the last image
      // of the previous page.
      boolean initialLoopIteration = true;
      Response imagesResponse = null;
      
      // System-user access scoped to the default tenant is used for the whole listing, including
      // the per-image V1 requests.
      Access access = accessManager.getSystemUserTenantScopedAccess(defaultTenant.getId());
      do {
         String marker = null;
         if(!initialLoopIteration) { 
            /*
             * Retrieve the marker from the Images we have recieved so far.
             */
            List<Image> tmpImagesList = tmpImages.getImages();
            // The marker is the id of the last image on the previous page, e.g. a page ending with
            // image "i3" makes the next request start after "i3".
            Image tmpImage = tmpImagesList.get(tmpImagesList.size() - 1);
            marker = tmpImage.getId();
            // An image without an id cannot serve as a marker, so the previous page's response is
            // reported as a service request failure.
            if(marker == null) {
               OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getImages", imagesResponse);
            }
            logger.fine("Getting images using marker: " +marker);
         }         
         
         OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
         // Both the marker and the changes-since value are sent on every page, so every page is
         // filtered by the same time.
         imagesResponse = computeService.getImagesDetail(marker, changesSince);
         
         // Only the first request of each page is retried after a refresh; later pages reuse the
         // refreshed access held by this method.
         if(isAuthTokenExpired(imagesResponse)) {    
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);  
            imagesResponse = computeService.getImagesDetail(marker, changesSince);
         }
         
         // The page is parsed before the success check, so the parser also sees error responses.
         ImagesParser imagesParser = new ImagesParser(imagesResponse);
         tmpImages = imagesParser.parse();
         
         if(!imagesResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getImages", imagesResponse);
         }
         
         // An unsuccessful page never gets here unless the error handler returns normally.
         finalImagesList.addAll(tmpImages.getImages());
         initialLoopIteration=false;
      }
      // Paging stops on a null or empty page or on a page flagged as the end of the collection;
      // e.g. pages of 3, 3 and then 0 images cost three requests and return 6 images.
      while((tmpImages.getImages() != null) && (!(tmpImages.getImages().isEmpty())) 
               && !(tmpImages.isEndOfCollection()));
      
      finalImages.setResponse(imagesResponse);

      finalImages.setImages(finalImagesList);
      
      // Each image costs one more V1 request, so 50 images across two pages mean 52 requests; the
      // hypervisor details are filled in from the cache.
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
      // A null id is rejected before the cache or the service is consulted.
      if (imageUuid == null) {
         OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "getImage", 
                                                                            MESSAGES.getString("log.severe.image.uuid.is.null"));
      }
      
      // A cached image is returned without a refresh of its V1 attributes.
      Image cachedImage = clientCache.getCachedImage(imageUuid);
      if(cachedImage != null) {
         logger.exiting(CLASS_NAME, "getImage", "Returning image from the cache: " +cachedImage);
         return cachedImage;
      }      
      
      // The same system-user default-tenant access as the image listing, so a single lookup sees
      // the same images as the listing does.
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
      
      // Unlike the listing, the response is parsed only after the success check.
      ImageParser imageParser = new ImageParser(imageResponse);
      Image image = imageParser.parse();
      // The single image is completed the same way as each listed image, with V1 attributes and
      // cached hypervisor details.
      setV1ImageAttributes(access, image);
      clientCache.checkImageHypervisorDetails(image);

      logger.exiting(CLASS_NAME, "getImage", image);
      return image;
   }
   
   /*
    * Retrieves the image attributes only available through the V1 REST API.
    */
   private void setV1ImageAttributes(Access access, Image image) throws OpenStackClientException, ConnectionFailureException {
      // Both arguments are asserted because the image id is read to build the V1 request and the
      // image is then written from its headers.
      Assertions.assertNotNull(Access.class, "access", (Object)access);
      Assertions.assertNotNull(Image.class, "image", (Object)image);
      
      // The V1 attributes arrive as response headers, keyed by names such as X-Image-Meta-Owner;
      // the owner is set even when the header is missing, which stores null.
      Map<String, String> attributes = getV1ImageAttributes(access, image.getId());
      image.setOwner(attributes.get("X-Image-Meta-Owner"));
      
      // Is_public is applied only when the header is present, so a missing header leaves the value
      // the parser set.
      String is_public=attributes.get("X-Image-Meta-Is_public");
    	  if(is_public != null) {
    		  image.setPublic(Boolean.parseBoolean(is_public));
    	  }
      
      // Disk and container formats are copied as strings and may be null when the header is
      // missing.
      image.setDiskFormat(attributes.get("X-Image-Meta-Disk_format"));
      image.setContainerFormat(attributes.get("X-Image-Meta-Container_format"));
      // Boolean.parseBoolean returns false for null, so a missing Protected header marks the image
      // as not protected; only "true" in any letter case gives true.
      image.setProtected(Boolean.parseBoolean(attributes.get("X-Image-Meta-Protected")));
   
   }

   
   /*
    * Retrieves the image attributes through the V1 REST API.
    */
   @SuppressWarnings("unchecked")
   private Map<String, String> getV1ImageAttributes(Access access, String imageUUID) throws OpenStackClientException, ConnectionFailureException {
      // A handler built for the caller's access; a refresh inside this method does not replace the
      // access of the calling method.
      OpenStackImageServiceByHttp imageService = services.getImageService(access);
      Response imageV1Response = imageService.getV1Image(imageUUID);
      
      // One refresh and retry, as in the other service calls; the refreshed access is local to
      // this method.
      if(isAuthTokenExpired(imageV1Response)) {    
         access = accessManager.refreshAccess(access);
         imageService.updateAccesInfo(access);
         imageV1Response = imageService.getV1Image(imageUUID);
      }
      
      if(!imageV1Response.isSuccessful()) {
         // A failure here propagates to getImage and getImages, so one image whose V1 request
         // fails affects the whole listing.
         OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getV1ImageAttributes", imageV1Response);
      }
      
      // The returned map is the response header map, and setV1ImageAttributes looks keys up with
      // exact case, so those lookups depend on how Response keys its headers.
      return imageV1Response.getHeaders();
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
      // Both values are required; a null name would otherwise go out as the header value.
      Assertions.assertNotNull(String.class, "imageUuid", (Object)imageUuid);
      Assertions.assertNotNull(String.class, "newImageName", (Object)newImageName);
      Map<String, String> attributes = new HashMap<String, String>();
      // The name is changed through the V1 name header rather than through a JSON body.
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
      // The finest message repeats the image id before and after the colon.
      msg.append("Updating image owner ").append(imageUUID).append(": ").append(imageUUID).append(" to : ").append(tenantUUID);
      logger.finest(msg.toString());
      Assertions.assertNotNull(String.class, "imageUUID", (Object)imageUUID);
      Assertions.assertNotNull(String.class, "tenantUUID", (Object)tenantUUID);
      Map<String, String> attributes = new HashMap<String, String>();
      // Ownership is moved by writing the V1 owner header with the tenant id as value.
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
      // Boolean.toString yields "true" or "false", the same values setV1ImageAttributes reads back
      // with Boolean.parseBoolean.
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
      // Each caller key gets the custom property prefix, e.g. {"arch": "a"} is sent as the header
      // X-Image-Meta-Property-arch with value "a".
      for(String attributeName : attributes.keySet()) {
         StringBuilder msg = new StringBuilder();
         msg.append("Updating image property ").append(imageUUID).append(": ").append(attributeName).append(" = ").append(attributes.get(attributeName));
         logger.finest(msg.toString());
         
         // Values are copied as given, so a null value is kept in the header map.
         newAttributes.put("X-Image-Meta-Property-"+attributeName, attributes.get(attributeName));  
      }
      // With an empty input map nothing is sent, because updateImageAttributes skips empty maps.
      this.updateImageAttributes(imageUUID, newAttributes);
      logger.exiting(CLASS_NAME, "updateImageCustomizedProperty" );
   }
   
   /*
    * Updates any attribute of the image based on the name value pair
    */
   private void updateImageAttributes(String imageUUID, Map<String, String> attributes) throws OpenStackClientException, ConnectionFailureException {
      Assertions.assertNotNull(String.class, "imageUUID", (Object)imageUUID);
      Assertions.assertNotNull(Map.class, "attributes", (Object)attributes);

      // An empty map sends no request and leaves the cached image as it is.
      if (attributes.size() > 0) {
         // Attribute updates use the system user's default-tenant access, unlike deleteImage,
         // which uses the current user's.
         Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
         
         OpenStackImageServiceByHttp imageService = services.getImageService(access);
         
         // The body is empty; every attribute travels as a request header.
         Request request = new Request("");
            
         /*
          * Convert to headers to use in request
          */
         Map<String,String> headers = new HashMap<String, String>();
         
         for(String attributeName : attributes.keySet()) {
            // A null key, which HashMap permits, is skipped rather than sent as a header name.
            if (attributeName != null) {
               headers.put(attributeName, attributes.get(attributeName));
            }
         }
         /*
          * Add recommended property
          */
         headers.put("X-Glance-Registry-Purge-Props", Boolean.FALSE.toString());
         // The purge-props header was set to false after the copy loop, so it overrides any caller
         // entry with the same name; the same request object with these headers is reused if the
         // call has to be retried.
         request.setHeaders(headers);
         Response imageV1Response = imageService.updateV1ImageAttributes(imageUUID, request);
         
         if(isAuthTokenExpired(imageV1Response)) {    
            access = accessManager.refreshAccess(access);
            imageService.updateAccesInfo(access);
            // The retry resends the same request object, headers included.
            imageV1Response = imageService.updateV1ImageAttributes(imageUUID, request);
         }
         
         if(!imageV1Response.isSuccessful()) {
            // Reached for any non-successful status that remains after the optional retry.
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "updateImageAttributes", imageV1Response);
         }
         // The cached image is invalidated only after a successful update, so the next getImage
         // reads the new attributes from the service.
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
      // A null id is rejected before any access is obtained.
      if (imageUuid == null) {
         OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "deleteImage", 
             MESSAGES.getString("log.severe.image.uuid.is.null"));
      }

      // Deletion runs as the current user in the current or default tenant, so the service applies
      // that user's permissions.
      Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
      OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
      // The delete goes through the compute service, not the image service.
      Response imageResponse = computeService.deleteImage(imageUuid);
      
      if(isAuthTokenExpired(imageResponse)) {    
         access = accessManager.refreshAccess(access);
         computeService.updateAccesInfo(access);
         imageResponse = computeService.deleteImage(imageUuid);
      }
      
      if(!imageResponse.isSuccessful()) {
         // No cache entry is touched here.
         OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "deleteImage", imageResponse);
      }
      logger.exiting(CLASS_NAME, "deleteImage", imageUuid);
   }

    @Override
    public TenantUsage getTenantUsage(String tenantId) throws OpenStackClientException {

        // Usage is requested as the current user scoped to the given tenant, so that tenant's id
        // is also what the compute service is asked about.
        logger.entering(CLASS_NAME, "getTenantUsage");
        logger.finest("Getting usage of tenant");
        // The tenant id scopes both the access and the request.
        Access access = accessManager.getCurrentUserTenantScopedAccess(tenantId);
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);

        Response tenantUsageResponse = computeService.getTenantUsage(tenantId);

        // One refresh and retry, then the success check.
        if (isAuthTokenExpired(tenantUsageResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            tenantUsageResponse = computeService.getTenantUsage(tenantId);
        }

        if (!tenantUsageResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getTenantUsage",
                                                                tenantUsageResponse);
        }

        // Parsed only after the success check.
        TenantUsage tenantUsage = new TenantUsageParser(tenantUsageResponse).parse();
        logger.exiting(CLASS_NAME, "getTenantUsage", tenantUsage);
        return tenantUsage;
    }

    // Refreshes the cached flavor and hypervisor information.
    private class NovaCacheCollector implements Runnable {
        /**
         * Name used as the source class in this collector's trace records.
         */
        private final String NOVA_CACHE_COLLECTOR_CLASS_NAME = NovaCacheCollector.class.getName();

        /**
         * The collector only logs; the clear methods below decide which cache to drop.
         */
        private void logException(Exception e) {
            logger.log(Level.WARNING, MESSAGES.getString("log.warning.client.cache.collection",
                                                         new Object[] {e.getLocalizedMessage()}), e);
        }

        /**
         * Drops only the flavor cache, so getFlavors calls the service until the next successful
         * pass.
         */
        private void exceptionClearFlavorCache(Exception e) {
            OpenStackClientByHttp.this.clientCache.clearCachedFlavors(); // clear cache
            logException(e);
        }

        /**
         * Drops only the hypervisor cache, which also affects hypervisorExists until the next
         * successful pass.
         */
        private void exceptionClearHypervisorCache(Exception e) {
            OpenStackClientByHttp.this.clientCache.clearCachedHypervisors(); // clear cache
            logException(e);
        }

        @Override
        public void run() {

            logger.entering(NOVA_CACHE_COLLECTOR_CLASS_NAME, "run");

            // get flavors
            try {
                // Flavors and hypervisors are fetched in separate try blocks so a failure of one
                // still lets the other refresh.
                Flavors flavors = OpenStackClientByHttp.this.getLatestFlavors();
                OpenStackClientByHttp.this.clientCache.refreshCachedFlavors(flavors);
            } catch (Exception e) {
                exceptionClearFlavorCache(e);
            }

            // get hypervisors
            try {
                // The same fetch the constructor used to fill the hypervisor cache.
                Hypervisors hypervisors = OpenStackClientByHttp.this.getLatestHypervisors();
                OpenStackClientByHttp.this.clientCache.refreshCachedHypervisors(hypervisors);
            } catch (Exception e) {
                exceptionClearHypervisorCache(e);
            }
            logger.exiting(NOVA_CACHE_COLLECTOR_CLASS_NAME, "run");

        }

    }

    @Override
    public Flavors getFlavors() throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "getFlavors");

        // A null result means the flavor cache is empty or was cleared after a failed pass.
        Flavors flavors = clientCache.getCachedFlavors();

        if (flavors != null) {
            logger.exiting(CLASS_NAME, "getFlavors", "Returning flavors from the cache.");
            return flavors;
        }

        // get Flavors from OpenStack
        flavors = getLatestFlavors();

        // The null check keeps the trace from failing when the fetch returns no Flavors object.
        logger.exiting(CLASS_NAME, "getFlavors", flavors != null
                                                                ? flavors.getFlavors().size()
                                                                : null);

        return flavors;
    }

    private Flavors getLatestFlavors() throws OpenStackClientException {

        logger.entering(CLASS_NAME, "getLatestFlavors");
        // The scope is the current user's current or default tenant; the access manager decides
        // which user that is when the collector thread calls this method.
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);

        Response flavorsResponse = computeService.getFlavorsDetail();

        if (isAuthTokenExpired(flavorsResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            flavorsResponse = computeService.getFlavorsDetail();
        }

        // Parsed before the success check; the result is only returned if the response was
        // successful or the error handler returns.
        Flavors flavors = new FlavorsParser(flavorsResponse).parse();

        if (!flavorsResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getLatestFlavors",
                                                                flavorsResponse);
        }
        // Add extra specs data to each flavor
        for (Flavor flavor : flavors.getFlavors()) {
            // One extra-specs request per flavor, so 10 flavors cost 11 requests; these calls
            // reuse the possibly refreshed handler access, and each extra-specs response is parsed
            // as returned.
            Response flavorsExtraSpecsResponse = computeService.getFlavorExtraSpecs(flavor.getId());
            FlavorExtraSpecs flavorExtraSpecs = new FlavorExtraSpecsParser(flavorsExtraSpecsResponse).parse();
            flavor.setExtraSpecs(flavorExtraSpecs);
        }
        logger.exiting(CLASS_NAME, "getLatestFlavors", flavors != null
                                                                      ? flavors.getFlavors().size()
                                                                      : null);
        return flavors;
    }

    @Override
    public Flavor getFlavor(String flavorId) throws OpenStackClientException,
                                            ConnectionFailureException {
        // Single flavors are not cached, so every call sends a request.
        logger.entering(CLASS_NAME, "getFlavor");
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
        Response flavorResponse = computeService.getFlavor(flavorId);

        if (isAuthTokenExpired(flavorResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            flavorResponse = computeService.getFlavor(flavorId);
        }

        // Parsed before the success check.
        Flavor flavor = new FlavorParser(flavorResponse).parse();

        if (!flavorResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getFlavor",
                                                                flavorResponse);
        }
        logger.exiting(CLASS_NAME, "getFlavor");
        return flavor;
    }

    @Override
    public SecurityGroups getSecurityGroups() throws OpenStackClientException,
                                             ConnectionFailureException {
        logger.entering(CLASS_NAME, "getSecurityGroups");
        // Security groups for the current user's current or default tenant.
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        SecurityGroups securityGroups = getSecurityGroups(access);
        logger.exiting(CLASS_NAME, "getSecurityGroups", securityGroups != null
                                                                              ? securityGroups.getSecurityGroups().size()
                                                                              : null);
        return securityGroups;
    }

    @Override
    public SecurityGroups getSecurityGroups(String tenantId) throws OpenStackClientException,
                                                            ConnectionFailureException {
        logger.entering(CLASS_NAME, "getSecurityGroups", tenantId);

        // A null tenant id is rejected before an access is requested for it.
        if (tenantId == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "getSecurityGroups",
                                                                 MESSAGES.getString("log.severe.tenant.id.is.null"));
        }
        // Scoped to the given tenant as the current user, so the result lists that tenant's
        // groups.
        Access access = accessManager.getCurrentUserTenantScopedAccess(tenantId);
        SecurityGroups securityGroups = getSecurityGroups(access);
        logger.exiting(CLASS_NAME, "getSecurityGroups", securityGroups != null
                                                                              ? securityGroups.getSecurityGroups().size()
                                                                              : null);
        return securityGroups;
    }

    /**
     * Shared by both public overloads; only the Access differs between them.
     */
    private SecurityGroups getSecurityGroups(final Access access) throws OpenStackClientException,
                                                                 ConnectionFailureException {
        // Copied to a local variable because the parameter is final and the refresh must replace
        // it.
        Access currentAccess = access;
        OpenStackComputeServiceByHttp computeService = services.getComputeService(currentAccess);
        Response securityGroupsResponse = computeService.getSecurityGroups();

        if (isAuthTokenExpired(securityGroupsResponse)) {
            // refresh access info and retry
            currentAccess = accessManager.refreshAccess(currentAccess);
            computeService.updateAccesInfo(currentAccess);
            securityGroupsResponse = computeService.getSecurityGroups();
        }

        // Parsed before the success check.
        SecurityGroups securityGroups = new SecurityGroupsParser(securityGroupsResponse).parse();

        if (!securityGroupsResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getSecurityGroups",
                                                                securityGroupsResponse);
        }
        return securityGroups;
    }

    @Override
    public Keypairs getKeypairs() throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "getKeypairs");
        // Keypairs are listed for the current user's current or default tenant.
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
        Response keypairsResponse = computeService.getKeypairs();

        if (isAuthTokenExpired(keypairsResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            keypairsResponse = computeService.getKeypairs();
        }

        // Parsed before the success check.
        Keypairs keypairs = new KeypairsParser(keypairsResponse).parse();

        if (!keypairsResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getKeypairs",
                                                                keypairsResponse);
        }
        logger.exiting(CLASS_NAME, "getKeypairs",
                       keypairs != null
                                       ? keypairs.getKeypairs().size()
                                       : null);
        return keypairs;
    }

    @Override
    public VolumeAttachments getVolumeAttachments(String serverUuid)
                                                                    throws OpenStackClientException {
        // A null server uuid is rejected before any request.
        logger.entering(CLASS_NAME, "getVolumeAttachments", serverUuid);

        // input validation
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "getVolumeAttachments",
                                                                 MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
        // Attachments are read through the compute service for the given server, not through the
        // volume service.
        Response resp = computeService.getAttachedVolumes(serverUuid);

        if (isAuthTokenExpired(resp)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            resp = computeService.getAttachedVolumes(serverUuid);
        }

        // Parsed before the success check.
        VolumeAttachments vas = new VolumeAttachmentsParser(resp).parse();

        if (!resp.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getVolumeAttachments",
                                                                resp);
        }

        logger.exiting(CLASS_NAME, "getVolumeAttachments", vas);
        return vas;
    }

    @Override
    public Volume getVolumeById(String volumeId) throws OpenStackClientException,
                                                ConnectionFailureException {
        logger.entering(CLASS_NAME, "getVolumeById", volumeId);

        // input validation
        if (volumeId == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "getVolumeById",
                                                                 MESSAGES.getString("log.severe.volume.uuid.is.null"));
        }

        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        // The lookup goes through the volume service as the current user.
        OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);
        Response vaResponse = volumeService.getCinderVolumeById(volumeId);

        if (isAuthTokenExpired(vaResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            volumeService.updateAccesInfo(access);
            vaResponse = volumeService.getCinderVolumeById(volumeId);
        }

        // Parsed with VolumeParser, which gets no API version, unlike the CinderVolume and
        // Snapshot parsers.
        Volume volume = new VolumeParser(vaResponse).parse();

        if (!vaResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getVolumeById",
                                                                vaResponse);
        }

        logger.exiting(CLASS_NAME, "getVolumeById", volume);
        return volume;
    }

    @Override
    public Snapshot getVolumeSnapshotById(String snapshotId) throws OpenStackClientException,
                                                            ConnectionFailureException {
        // The trace and error names say getVolumeById, so log records for this method appear under
        // that name.
        logger.entering(CLASS_NAME, "getVolumeById", snapshotId);

        // input validation
        if (snapshotId == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "getVolumeById",
                                                                 MESSAGES.getString("log.severe.snapshot.uuid.is.null"));
        }

        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);
        // Snapshot lookups use the current user's current or default tenant.
        Response vsResponse = volumeService.getCinderVolumeSnapshotById(snapshotId);

        if (isAuthTokenExpired(vsResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            volumeService.updateAccesInfo(access);
            vsResponse = volumeService.getCinderVolumeSnapshotById(snapshotId);
        }

        // The Cinder API version is read from the handler and passed to the parser so it can read
        // that version's response format.
        OpenStackVolumeServiceByHttp.CinderAPIVersion ver = volumeService.getCinderAPIVersion();

        // Parsed before the success check.
        Snapshot snapshot = new SnapshotParser(vsResponse, ver).parse();

        if (!vsResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getVolumeById",
                                                                vsResponse);
        }

        logger.exiting(CLASS_NAME, "getVolumeById", snapshot);
        return snapshot;
    }

    @Override
    public Volumes getVolumes() throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "getVolumes");

        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();

        OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);

        Response volumesResponse = volumeService.getCinderVolumes();

        if (isAuthTokenExpired(volumesResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            volumeService.updateAccesInfo(access);
            volumesResponse = volumeService.getCinderVolumes();
        }

        Volumes volumes = new VolumesParser(volumesResponse).parse();

        if (!volumesResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getVolumes",
                                                                volumesResponse);
        }

        logger.exiting(CLASS_NAME, "getVolumes", volumes != null
                                                                ? volumes.getVolumes().size()
                                                                : null);
        return volumes;

    }

    /**
     * This method should only be invoked if it's requested
     * to get snapshots from all tenants.
     */
    public Snapshots getVolumeSnapshotsFromAllTenants() throws OpenStackClientException {

        // Used by VolumeSnapshotCacheCollector; the trace name differs from the method name.
        logger.entering(CLASS_NAME, "getVolumeSnapshotsFromDefaultTenant()");

        Access access = null;

        // System user scoped to the default tenant; the all-tenant listing depends on that user's
        // rights.
        access = accessManager.getSystemUserTenantScopedAccess(defaultTenant.getId());

        OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);

        // One request for the snapshots of all tenants, with no paging.
        Response snapshotsResponse = volumeService.getCinderVolumeSnapshotsFromAllTenants();

        if (isAuthTokenExpired(snapshotsResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            volumeService.updateAccesInfo(access);
            snapshotsResponse = volumeService.getCinderVolumeSnapshotsFromAllTenants();
        }

        // Version-aware parsing, as in getVolumeSnapshotById.
        OpenStackVolumeServiceByHttp.CinderAPIVersion ver = volumeService.getCinderAPIVersion();

        Snapshots snapshots = new SnapshotsParser(snapshotsResponse, ver).parse();

        if (!snapshotsResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
                                                                "getVolumeSnapshotsFromDefaultTenant()",
                                                                snapshotsResponse);
        }
        logger.exiting(CLASS_NAME, "getVolumeSnapshotsFromDefaultTenant()",
                       snapshots != null
                                         ? snapshots.getSnapshots().size()
                                         : null);
        return snapshots;
    }

    @Override
    public Snapshots getVolumeSnapshots() throws OpenStackClientException,
                                                                ConnectionFailureException {

        logger.entering(CLASS_NAME, "getSnapshots");

        // The tenant comes from the project bound to the calling thread, so this must run on a
        // thread whose CFSContext has a project.
        Project project = CFSContext.getThreadContext().getProject();

        // The project's cloud id is split on the UID separator and its last segment is the tenant
        // id, e.g. a cloud id made of "c", the separator and "t1" gives "t1".
        String[] splitId = project.getCloudId().split(UIDUtil.getUidSeparator());
        String tenantId = splitId[splitId.length - 1];
        Access access = null;

        // System user scoped to that tenant, so the listing covers that tenant only.
        access = accessManager.getSystemUserTenantScopedAccess(tenantId);

        OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);

        Response snapshotsResponse = volumeService.getCinderVolumeSnapshots();

        if (isAuthTokenExpired(snapshotsResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            volumeService.updateAccesInfo(access);
            snapshotsResponse = volumeService.getCinderVolumeSnapshots();
        }

        OpenStackVolumeServiceByHttp.CinderAPIVersion ver = volumeService.getCinderAPIVersion();

        // Version-aware parsing, the same as the all-tenant listing.
        Snapshots snapshots = new SnapshotsParser(snapshotsResponse, ver).parse();

        if (!snapshotsResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getSnapshots",
                                                                snapshotsResponse);
        }
        logger.exiting(CLASS_NAME, "getSnapshots", snapshots != null
                                                                        ? snapshots.getSnapshots().size()
                                                                        : null);
        return snapshots;
    }

    @Override
    public Server createServer(String name, String imageId, String flavorId, String tenantId,
                               ServerSettings settings) throws OpenStackClientException,
                                                       ConnectionFailureException {

        logger.entering(CLASS_NAME, "createServer", name);

        // The parameter dump is built only when FINEST is enabled, so its cost is skipped
        // otherwise.
        if (logger.isLoggable(Level.FINEST)) {
            StringBuffer msg = new StringBuffer(80);
            msg.append("Create server with the following parameters:\n");
            msg.append("\tname: ").append(name).append("\n");
            msg.append("\timageId: ").append(imageId).append("\n");
            msg.append("\tflavorId: ").append(flavorId).append("\n");
            msg.append("\ttenantId: ").append(tenantId).append("\n");
            if (settings != null) {
                msg.append(settings.toString());
            }
            logger.finest(msg.toString());
        }

        // input validation
        if (name == null) {
            // Name, image and flavor are required; tenantId and settings are not checked here.
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "createServer",
                                                                 MESSAGES.getString("log.severe.server.name.is.null"));
        }

        if (imageId == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "createServer",
                                                                 MESSAGES.getString("log.severe.image.id.is.null"));
        }

        if (flavorId == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "createServer",
                                                                 MESSAGES.getString("log.severe.flavor.id.is.null"));
        }

        // The factory builds the JSON body from the name, image, flavor and settings.
        CreateServerRequestFactory factory = new CreateServerRequestFactory(name, imageId, flavorId, settings);

        Request request = factory.createJSONRequest();
        // The factory also reports whether the server boots from a volume; that flag is passed to
        // the compute service together with the request.
        boolean createServerWithVolume = factory.isCreateServerWithVolume();

        // The server is created as the current user in the given tenant.
        Access access = accessManager.getCurrentUserTenantScopedAccess(tenantId);
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);

        Response createServerResponse = computeService.createServer(createServerWithVolume,
                                                                    request); // send out request

        if (isAuthTokenExpired(createServerResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            createServerResponse = computeService.createServer(createServerWithVolume, request);
        }

        // Parsed before the success check.
        Server server = new ServerParser(createServerResponse).parse(); // parse response data into
                                                                        // a Server object

        if (!createServerResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "createServer",
                                                                createServerResponse);
        }

        // The cache is told a server was created, which happens after the success check.
        clientCache.newServerCreated();

        logger.exiting(CLASS_NAME, "createServer", server != null
                                                                 ? server.getId()
                                                                 : null);
        return server;
    }

	/**
	 * Server counterpart of ImageCacheCollector, with the same three-strike over-limit handling
	 * for an incremental server listing.
	 */
	private class ServerCacheCollector implements Runnable {
		/**
		 * Name used as the source class in this collector's trace records.
		 */
		private final String SERVER_CACHE_COLLECTOR_CLASS_NAME = ServerCacheCollector.class.getName();
		
		final private int OVER_LIMIT_MAXIMUM = 3;
		/**
		 * Counts consecutive over-limit passes; reset after a success and when the cache is
		 * cleared.
		 */
		private int overLimitCount = 0;
		
		
		private void exceptionClearCache(Exception e) {
			// Clearing makes getServers and getServer call the service until a later pass reloads
			// the cache.
			clientCache.clearCachedServers();
			overLimitCount = 0;
			logger.log(Level.WARNING, 
				MESSAGES.getString("log.warning.client.cache.collection", e.getLocalizedMessage()), e);
		}
	
		@Override
		public void run() {
			logger.entering(SERVER_CACHE_COLLECTOR_CLASS_NAME, "run");
			try {
				
					// Incremental pass: only servers changed since the previous collection are
					// requested.
					String changesSince = clientCache.getChangesSinceForServers();
					Servers servers = getServers(changesSince);
				
					// getServers(String) has already attached hypervisor details and deployment
					// logs before the cache is refreshed.
					clientCache.refreshCachedServers(servers);
					overLimitCount = 0;//The new OS call succeeded, so reset the counter.
				
			} catch (OpenStackClientOverLimitException e) {
				// With a maximum of 3, the first two consecutive over-limit passes only log and
				// the third clears the server cache and resets the counter.
				overLimitCount++;
				logger.fine(new StringBuilder("Server cache request is over the limit: ").append(e.getDetailedMessage(Locale.getDefault())).toString());
				if(overLimitCount >= OVER_LIMIT_MAXIMUM){
					exceptionClearCache(e);
				}
			} catch (Exception e) {
				// Any other failure clears the server cache at once.
				exceptionClearCache(e);
			}
			
			logger.exiting(SERVER_CACHE_COLLECTOR_CLASS_NAME, "run");
		}
	}
	
	/**
	 * Reloads every tenant's volume snapshots on each pass; there is no over-limit counter here.
	 */
	private class VolumeSnapshotCacheCollector implements Runnable {
		private final String VOLUME_SNAPSHOT_CACHE_COLLECTOR_CLASS_NAME = VolumeSnapshotCacheCollector.class.getName();
		
		private void exceptionClearCache(Exception e) {
			// Any failure drops the cached snapshots.
			clientCache.clearCachedVolumeSnapshots();
			logger.log(Level.WARNING, 
				MESSAGES.getString("log.warning.client.cache.collection", e.getLocalizedMessage()), e);
		}
	
		@Override
		public void run() {
			logger.entering(VOLUME_SNAPSHOT_CACHE_COLLECTOR_CLASS_NAME, "run");
			
			try {
				// A full all-tenant listing on every pass, not an incremental one.
				Snapshots volumeSnapshots = getVolumeSnapshotsFromAllTenants();
				clientCache.refreshCachedVolumeSnapshots(volumeSnapshots);
			} catch (Exception e) {
				exceptionClearCache(e);
			}
			
			logger.exiting(VOLUME_SNAPSHOT_CACHE_COLLECTOR_CLASS_NAME, "run");
		}
	}
	
	/**
	 * Reloads every tenant's Cinder volumes on each pass, with per-volume detail lookups.
	 */
	private class VolumeCacheCollector implements Runnable {
		private final String VOLUME_CACHE_COLLECTOR_CLASS_NAME = VolumeCacheCollector.class.getName();
		
		
		private void exceptionClearCache(Exception e) {
			// Any failure drops the cached volumes.
			clientCache.clearCachedVolumes();
			logger.log(Level.WARNING, 
				MESSAGES.getString("log.warning.client.cache.collection", e.getLocalizedMessage()), e);
		}
	
		@Override
		public void run() {
			logger.entering(VOLUME_CACHE_COLLECTOR_CLASS_NAME, "run");
			try {
				// A full listing followed by one lookup per volume, so the cost of each pass grows
				// with the number of volumes.
				CinderVolumes volumes = getCinderVolumesFromAllTenants();
				clientCache.refreshCachedVolumes(volumes);
			} catch (Exception e) {
				exceptionClearCache(e);
			}
			
			logger.exiting(VOLUME_CACHE_COLLECTOR_CLASS_NAME, "run");
		}
	}
	
	
	
	/**
	 * Get a list of all cinder volumes from all tenants
	 * @return The list of all cinder volumes for all tenants.
	 * @throws OpenStackClientException 
	 */
	public CinderVolumes getCinderVolumesFromAllTenants() throws OpenStackClientException {
		// The trace name differs from the method name.
		final String METHOD_NAME = "getCinderVolumesOnly()";
		logger.entering(CLASS_NAME, METHOD_NAME);

		Access access = null;			
		
		// System user scoped to the default tenant, as for the all-tenant snapshots.
		access = accessManager.getSystemUserTenantScopedAccess(defaultTenant.getId());
		
		OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);
		// One listing request for the volumes of all tenants.
		Response volumesResponse = volumeService.getCinderVolumesFromAllTenants();
		if ( isAuthTokenExpired(volumesResponse) ) {
			access = accessManager.refreshAccess(access);
			volumeService.updateAccesInfo(access);
			volumesResponse = volumeService.getCinderVolumesFromAllTenants();
		}
		// Unlike most listings here, the success check comes before parsing.
		if ( ! volumesResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, volumesResponse);
		}
		// The API version read from the handler selects how the parser reads the response.
		OpenStackVolumeServiceByHttp.CinderAPIVersion ver = volumeService.getCinderAPIVersion();
		CinderVolumes volumes = new CinderVolumesParser(volumesResponse, ver).parse();
		
		// Replace each volume with the result of a per volume lookup
		if (volumes != null) {
			// Each listed volume is replaced by a detailed lookup, so N volumes cost N+1 requests,
			// and a failure on any lookup ends the whole listing.
			List<CinderVolume> newVolList = new ArrayList<CinderVolume>();
			for (CinderVolume volume : volumes.getVolumes()) {
				// getCinderVolumeById gets its own system-user access for the current or default
				// tenant, not the access used for the listing.
				volume = getCinderVolumeById(volume.getId());
				newVolList.add(volume);
			}
			// The list holds the detailed objects in the listing's order.
			volumes.setVolumes(newVolList);
		}
		
		logger.exiting(CLASS_NAME, METHOD_NAME, volumes != null ? volumes.getVolumes().size() : null);
		return volumes;
	}
	
	/**
	 * Get all of the servers for all tenants, returned as a Servers resource.
	 * @return Servers resource
	 * @throws OpenStackClientException 
	 * @throws ConnectionFailureException 
	 */
	@Override
	public Servers getServers() throws OpenStackClientException, ConnectionFailureException {
		
		logger.entering(CLASS_NAME, "getServers");
		
		// A null result means the server cache is empty or was cleared.
		Servers servers = clientCache.getCachedServers();
		if (servers != null) {
			logger.exiting(CLASS_NAME, "getServers", "Returning servers from the cache.");
			return servers;
		}
		
		
		// A null changes-since value fetches every server of every tenant, with all pages
		// followed.
		servers = getServers(null);
		logger.exiting(CLASS_NAME, "getServers");
		return servers;
	}
	
	/**
	 * Get all of the servers for all tenants, returned as a Servers resource.
	 * @return Servers resource
	 * @throws OpenStackClientException 
	 * @throws ConnectionFailureException 
	 */
	public Servers getServers(String changesSince) throws OpenStackClientException, ConnectionFailureException {
		final String METHOD_NAME = "getServers";
		logger.entering(CLASS_NAME, METHOD_NAME, changesSince);
		
		// Collects servers across all pages; the last page's Response is attached to the result.
		List<Server> finalServersList = new ArrayList<Server>();;		
		Response serversResponse = null;
		Servers tmpServers = null;
		String marker = null;
		boolean initialLoopIteration = true;
		// System user scoped to the default tenant; the all-tenant detail call depends on that
		// user's rights.
		Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
		
		do {
			// The marker is reset on each pass and set only after the first page.
			marker = null;
			if (!initialLoopIteration) {
				List<Server> tmpServersList = tmpServers.getServers();
				Server tmpServer = tmpServersList.get(tmpServersList.size() - 1);
				// The marker is the id of the last server on the previous page, so the next page
				// continues after it.
				marker = tmpServer.getId();
                if (marker == null) {
                    // A server without an id cannot serve as a marker, so the previous page's
                    // response is reported.
                    OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, serversResponse);
                }
				logger.fine(new StringBuilder("Getting servers using marker: ").append(marker).toString());
			}						

			OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
			// Every page carries both the marker and the changes-since value.
			serversResponse = computeService.getServersDetailFromAllTenants(marker, changesSince);
			if ( isAuthTokenExpired(serversResponse) ) {
				access = accessManager.refreshAccess(access);
				computeService.updateAccesInfo(access);
				serversResponse = computeService.getServersDetailFromAllTenants(marker, changesSince);
			}
			
			// Parsed before the success check.
			tmpServers = new ServersParser(serversResponse).parse();
			if ( ! serversResponse.isSuccessful()) {
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, serversResponse);
			}
			
			// Merge servers
			finalServersList.addAll(tmpServers.getServers());
			// Paging stops on a null or empty page or on a page flagged as the end; e.g. pages of
			// 2, 2 and 0 servers cost three requests and return 4 servers.
			initialLoopIteration = false;
			} while (tmpServers.getServers() != null && !tmpServers.getServers().isEmpty() && !tmpServers.isEndOfCollection());
		// The returned Servers carries the last page's response and the merged list.
		Servers finalServers = new Servers();
		finalServers.setResponse(serversResponse);
		finalServers.setServers(finalServersList);
		
		// Hypervisor details and deployment logs come from the cache, so these two calls add no
		// requests.
		clientCache.setServersHypervisorDetails(finalServers);
		clientCache.setDeploymentsLogs(finalServers);
		
		logger.exiting(CLASS_NAME, METHOD_NAME, finalServersList.size());
		return finalServers;
	}

	/**
	 * Get details for one server.
	 * @param serverUuid  The UUID of the server. Must not be null.
	 * @return Server resource.
	 * @throws ConnectionFailureException 
	 * @throws OpenStackClientException 
	 */
	@Override
	public Server getServer(String serverUuid)
			throws OpenStackClientException, ConnectionFailureException {
		// Uses the cache when it has an entry for the uuid.
		return getServer(serverUuid, true);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cfs.openstack.client.OpenStackClient#getServerNotUseCache(java.lang.String)
	 */
	@Override
	public Server getServerNotUseCache(String serverUuid)
			throws OpenStackClientException, ConnectionFailureException {
		// Goes directly to the service even when the cache holds the server.
		return getServer(serverUuid, false);
	}


	/**
	 * Shared by getServer and getServerNotUseCache; useCache only controls whether the cache is
	 * tried first.
	 */
	private Server getServer(String serverUuid, boolean useCache)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getServer", serverUuid);
		
		// A null uuid is rejected before any lookup.
		if (serverUuid == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "getServer", MESSAGES.getString("log.severe.server.uuid.is.null"));
		}
		
		// A cached server is returned as it is, without refreshed hypervisor details or logs.
		if (useCache){
			Server cachedServer = clientCache.getCachedServer(serverUuid);
			if (cachedServer != null) {
				logger.exiting(CLASS_NAME, "getServer", new StringBuilder("Returning server from the cache: ").append(cachedServer).toString());
				return cachedServer;
			}
		}
		
		// The system user's all-tenant lookup can find a server of any tenant, not only the
		// caller's.
		Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response serverResponse = computeService.getServerFromAllTenants(serverUuid);
		if ( isAuthTokenExpired(serverResponse) ) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			serverResponse = computeService.getServerFromAllTenants(serverUuid);
		}
		// Parsed before the success check.
		Server server = new ServerParser(serverResponse).parse();
		if ( ! serverResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getServer", serverResponse);
		}
		// Hypervisor details come from the hypervisor cache, not from a new request.
		clientCache.setServerHypervisorDetails(server);
		
		// Deployment logs are taken from the cache by server id.
		server.setDeploymentLogs(clientCache.getCachedDeploymentLogs(server.getId()));
		
		logger.exiting(CLASS_NAME, "getServer", server);
		return server;
	}
	
	/**
	 * Retrieve the list of Identity service endpoints.
	 * @return The list of Identity service endpoints. This may be null if no such endpoints are found.
	 * @throws OpenStackClientException 
	 * @throws ConnectionFailureException 
	 */
	protected List<Endpoint> getIdentityEndpointList() throws OpenStackClientException, ConnectionFailureException {
				
		logger.entering(CLASS_NAME, "getIdentityEndpointList");
		// Once memoized, the list is returned without the exiting trace and without another
		// request.
		if (identityEndpointList != null) {
			return identityEndpointList;
		}
		
		// A new, empty Access is used for the gateway provider request; a refresh replaces it
		// through refreshAccess.
		Access access = new Access();
		OpenStackGatewayServiceByHttp gatewayService = services.getGatewayService(access);
		// The gateway providers response is read as a service catalog.
		Response providersResponse = gatewayService.getProviders();
		if ( isAuthTokenExpired(providersResponse) ) {
			access = accessManager.refreshAccess(access);
			gatewayService.updateAccesInfo(access);
			providersResponse = gatewayService.getProviders();
		}
		if ( ! providersResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getIdentityEndpointList", providersResponse);
		}
		ServiceCatalog sc = new ServiceCatalogParser(providersResponse).parse();
		// Only the IDENTITY entry of the catalog is kept.
		Service identityService = sc.getServiceByType(Service.ServiceType.IDENTITY);
		
		// Stored only when the identity service exists and has at least one endpoint, so an empty
		// result is looked up again on the next call.
		if (identityService != null && identityService.getEndpoints() != null && !identityService.getEndpoints().isEmpty()) {
			identityEndpointList = identityService.getEndpoints();
		}
		
		logger.exiting(CLASS_NAME, "getIdentityEndpointList", identityEndpointList != null ? identityEndpointList.toString() : null);		
		return identityEndpointList;
	}
	
	/**
	 * Get the base URI for the Identity service, taken from its public endpoint URL.
	 * @return The base URI for the Identity service.
	 * @throws ConnectionFailureException 
	 * @throws OpenStackClientException 
	 */
	public String getIdentityPublicBaseUri() throws ConnectionFailureException, OpenStackClientException {
		List<Endpoint> endpointList = getIdentityEndpointList();
		String publicUrl = null;
		String id = null;
		
		// With one endpoint its public URL is used; with several, the first endpoint whose
		// interface is "public" in any letter case supplies its url instead.
		if (endpointList != null && endpointList.size() == 1) {
			Endpoint endpoint = endpointList.get(0);
			publicUrl = endpoint.getPublicURL();
			id = endpoint.getId();
		} else if (endpointList != null && endpointList.size() > 1) {
			for (Endpoint endpoint : endpointList) {
				if ("public".equalsIgnoreCase(endpoint.getEndpointInterface())) {
					publicUrl = endpoint.getUrl();
					id = endpoint.getId();
					break;
				}
			}
		}
		
		// The base URI runs from the first occurrence of the endpoint id to the last slash, e.g.
		// url "x/abc/v3" with id "abc" gives indexes 2 and 5 and the result "abc".
		int idIndex = publicUrl.indexOf(id);
		int slashIndex = publicUrl.lastIndexOf("/");
		
		return publicUrl.substring(idIndex, slashIndex);
	}
	
	
	/**
	 * Get the version of the Identity service, the last path segment of its public endpoint URL.
	 * @return The version of the Identity service.
	 * @throws ConnectionFailureException 
	 * @throws OpenStackClientException 
	 */
	public String getIdentityVersion() throws ConnectionFailureException, OpenStackClientException {
		// Endpoint selection matches getIdentityPublicBaseUri, without the endpoint id.
		List<Endpoint> endpointList = getIdentityEndpointList();
		String publicUrl = null;
		
		if (endpointList != null && endpointList.size() == 1) {
			Endpoint endpoint = endpointList.get(0);
			publicUrl = endpoint.getPublicURL();
		} else if (endpointList != null && endpointList.size() > 1) {
			for (Endpoint endpoint : endpointList) {
				if ("public".equalsIgnoreCase(endpoint.getEndpointInterface())) {
					publicUrl = endpoint.getUrl();
					break;
				}
			}
		}
		
		// The version is everything after the last slash, e.g. "x/abc/v3" gives "v3".
		int slashIndex = publicUrl.lastIndexOf("/");
		
		return publicUrl.substring(slashIndex+1);
	}

	/**
	 * Wait for a server to have released all of its network ports.
	 * @param serverUuid
	 * @param action
	 * @param verifier
	 * @throws OpenStackClientException 
	 * @throws ConnectionFailureException 
	 */
	@Override
	public void waitForServerPortsReleased(String serverUuid,
			ServerAction action, OpenStackServerOperationStatusVerifier verifier) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "waitForServerPortsReleased", serverUuid);
		
		// The timeout in seconds is read through OpenStackClientUtils under the given property
		// name, with the Constants default when it is not set.
		Long timeout = OpenStackClientUtils.getWaitForServerNetworkPortReleaseTimeoutInSeconds("com.ibm.openstack.client.wait.for.server.network.port.release.timeout.in.seconds", Constants.DEFAULT_SERVER_NETWORK_PORT_RELEASE_TIMEOUT_IN_SECONDS);
		
		// The verifier decides when the ports count as released; this method only provides the
		// timeout.
		waitForServerOperation(serverUuid, action, verifier, timeout);	
		
		logger.exiting(CLASS_NAME, "waitForServerPortsReleased", serverUuid);		
	}
	
	/**
	 * Wait for a server state change to happen
	 * @param serverUuid
	 * @param action
	 * @param expectedStatus
	 * @param alternateStatusList
	 * @param timeout
	 * @throws OpenStackClientException
	 */
	private void waitForServerStatus(String serverUuid, ServerAction action, Server.ServerStatus expectedStatus, List<Server.ServerStatus> alternateStatusList, long timeout) throws OpenStackClientException {
		// Polls every 5 seconds; seconds counts sleeps, not elapsed time, so slow requests make
		// the real wait longer than the timeout.
		long seconds = 0;
		Server server = null;
		// The cached entry is dropped so the next poll does not start from the state before the
		// action.
		clientCache.invalidateServer(serverUuid);
		do {
			try {
				// The sleep comes before the first check, so the earliest answer arrives after 5
				// seconds.
				Thread.sleep(5000L);
				// getServer may answer from the cache once a collector has refilled it; if a poll
				// fails, server keeps the previous result, which is checked again.
				server = getServer(serverUuid);
			} catch (InterruptedException e) {
				// continue
			} catch (OpenStackClientException e) {
				// log warning
				logger.log(Level.WARNING, e.getDetailedMessage(Locale.getDefault()), e);
			}
			if (server != null) {
				// Reaching the expected status ends the wait at once.
				if (server.getStatus() == expectedStatus){
					return;
				} else if (alternateStatusList != null  && 
						alternateStatusList.contains(server.getStatus()) &&
						Server.ServerTaskState.NONE == server.getTaskState()) {
					// An alternate status is accepted only when the server has no task in
					// progress, so a status passed through during the action does not end the wait
					// early.
					logger.fine(new StringBuilder("Alternate status ").append(server.getStatus()).append(" encountered while waiting for expected status ").append(expectedStatus).append(" during the ").append(action).append(" action for server: ").append(serverUuid).toString());
					return;
				}
				else if (server.getStatus() == Server.ServerStatus.ERROR) {
					// An ERROR status ends the wait with an exception carrying the server's fault
					// message.
					String fault = server.getFaultMsg();
					logger.fine(new StringBuilder("A server fault was detected while waiting for [").append(expectedStatus).append("] state change for ").append(serverUuid).append(" during the ").append(action).append(" operation. Server fault = ").append(fault).toString());
					OpenStackClientException oe = new OpenStackClientException(MESSAGES, "log.severe.virtualserver.fault.waiting.for.operation", serverUuid, action, fault);
					logger.throwing(CLASS_NAME, "waitForServerStatus", oe);
					throw oe;
				}
			}
			// The do-while makes at least one poll even when the timeout is 0; with a timeout of
			// 12 the polls run at 5, 10 and 15 seconds, three in all.
			seconds += 5L;
		} while (seconds < timeout);
		
		// The timeout exception names the server, the action, the timeout and the expected status.
		logger.fine(new StringBuilder("Timed out waiting for [").append(expectedStatus).append("] state change for ").append(serverUuid).toString());
		OpenStackClientException oe = new OpenStackClientException(MESSAGES, "log.severe.timeout.waiting.for.server.action", serverUuid, action, timeout, expectedStatus);
		logger.throwing(CLASS_NAME, "waitForServerStatus", oe);
		throw oe;
	}

	/**
	 * Wait for a server to be in a steady state.
	 * @param serverUuid
	 * @param action
	 * @param verifier
	 * @param timeout
	 * @throws OpenStackClientException 
	 */
	public void waitForServerOperation(String serverUuid, ServerAction action, OpenStackServerOperationStatusVerifier verifier, long timeout) throws OpenStackClientException {
		// Unlike waitForServerStatus, the timeout is checked before the first poll, so a timeout
		// of 0 throws without any request.
		long seconds = 0;
		Server server = null;
		while (seconds < timeout) {
			boolean verified = false;
			try {
				// Every poll bypasses the cache, and an OpenStackClientException from the lookup
				// is not caught here, so it ends the wait.
				server = getServer(serverUuid, false);
				// The caller's verifier decides completion from the fetched server.
				verified = verifier.isVerified(server);
				if (verified) {
					return;
				}
				// The sleep follows a failed check; with a timeout of 10 the checks run at 0 and 5
				// seconds, two in all.
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
				//intentionally ignored.
			} 
			// Counted even after an interrupted sleep, which is ignored.
			seconds += 5L;
		}
		logger.fine(new StringBuilder("Timed out waiting for [").append(action).append("] to be finished for ").append(serverUuid).toString());
		// The timeout exception uses the same message key as waitForServerStatus, with one
		// argument fewer.
		OpenStackClientException oe = new OpenStackClientException(MESSAGES, "log.severe.timeout.waiting.for.server.action", serverUuid, action, timeout);
		logger.throwing(CLASS_NAME, "waitForServerOperation", oe);
		throw oe;
		
	}

	
	/**
	 * Terminate the specified server.
	 * @param serverUuid The server's UUID. Must not be null.
	 * @throws OpenStackClientException
	 * @throws ConnectionFailureException 
	 */
	@Override
	public void terminateServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
		final String METHOD_NAME = "terminateServer";
		logger.entering(CLASS_NAME, METHOD_NAME, serverUuid);
		
		if (serverUuid == null) {
			// A null uuid is rejected before any request.
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME, MESSAGES.getString("log.severe.server.uuid.is.null"));
		}
		
		// Termination runs as the current user in the current or default tenant.
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response serverResponse = computeService.terminateServer(serverUuid);
		
		if ( isAuthTokenExpired(serverResponse) ) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			
			serverResponse = computeService.terminateServer(serverUuid);
		}
		
		// A not-found response counts as done, so terminating a server that is already gone does
		// not raise an error.
		if ( !serverResponse.isSuccessful() &&  !serverResponse.isNotFound()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, serverResponse);
		}
		
		logger.exiting(CLASS_NAME, METHOD_NAME);		
	}
	
	/**
	 * Set server metadata
	 * @param serverUuid The uuid of the server where we will set the metadata
	 * @param serverMetadata The user metadata, associated with the server, that will be persisted.
	 * @throws OpenStackClientException
	 * @throws ConnectionFailureException 
	 */
	public void setServerMetadata(String serverUuid, Map<String, String> serverMetadata) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "setServerMetadata", new Object[] { serverUuid, serverMetadata });
		
		// Both values are required before the request body is built.
		Assertions.assertNotNull(String.class, "serverUuid", serverUuid);
		Assertions.assertNotNull(String.class, "serverMetadata", serverMetadata);
		
		// The factory turns the metadata map into the JSON body.
		SetServerMetadataRequestFactory setServerMetadataRequest  = new SetServerMetadataRequestFactory(serverMetadata);
		Request request = setServerMetadataRequest.createJSONRequest();
		
		// Metadata is written as the current user in the current or default tenant.
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response setServerMetadataResponse = computeService.setServerMetadata(serverUuid, request);
		if ( isAuthTokenExpired(setServerMetadataResponse) ) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			
			// The same request object is resent after the refresh.
			setServerMetadataResponse = computeService.setServerMetadata(serverUuid, request);
		}
		
		if ( !setServerMetadataResponse.isSuccessful() ) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "setServerMetadata", setServerMetadataResponse);
		}
		
		logger.exiting(CLASS_NAME, "setServerMetadata");
	}

    /**
     * Live migration for an ACTIVE server; for a POWERVM server with a named target it first turns
     * off deferred placement so the target host is used.
     */
    private void performServerLiveMigrationAction(Server server, String action, String methodName,
            String targetHostName, boolean blockMigration, boolean diskOverCommit) throws OpenStackClientException {

        // clear deferred placement for PowerVM when a target host is given
        if ((Hypervisor.HypervisorType.POWERVM == server.getHypervisorType()) && (targetHostName != null)
                && (!targetHostName.isEmpty())) {
            // The metadata value is parsed with Boolean.parseBoolean, so a missing property counts
            // as false and nothing is written.
            boolean deferPlacement = Boolean
                    .parseBoolean(server.getMetadataPropertyValue("powervm:defer_placement"));
            if (deferPlacement) {
                Map<String, String> serverMetadata = new HashMap<String, String>();
                // Stored as the lowercase string "false" through setServerMetadata before the
                // migration request is sent.
                serverMetadata.put("powervm:defer_placement", Boolean.FALSE.toString().toLowerCase());
                setServerMetadata(server.getId(), serverMetadata);
            }
        }

        // prepare the request
        ServerAdminActionRequestFactory factory = new ServerAdminActionRequestFactory(action);
        // The factory puts the target host and the block-migration and disk-overcommit flags into
        // the body for the given action name.
        Request request = factory.createLiveMigrationJSONRequest(targetHostName, blockMigration, diskOverCommit);

        // perform the action
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
        // Sent as a server action on the server's id.
        Response serverActionResponse = computeService.performServerAction(server.getId(), request);
        if (isAuthTokenExpired(serverActionResponse)) {
            // refresh the access and try again
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            serverActionResponse = computeService.performServerAction(server.getId(), request);
        }
        // process response
        if (!serverActionResponse.isSuccessful()) {
            // The caller's method name is used in the error so it points at the public operation.
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, methodName, serverActionResponse);
        }

    }

    /**
     * Offline migration; the target passed as targetCloudId goes into the migrate request body.
     */
    private void performServerMigrationAction(String serverUuid, String action, String methodName,
            String targetCloudId) throws OpenStackClientException {
        // prepare migration action request
        ServerAdminActionRequestFactory factory = new ServerAdminActionRequestFactory(action);

        // The factory builds the body for the given action name with the target.
        Request request = factory.createMigrationJSONRequest(targetCloudId);
        // perform the action
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
        Response serverActionResponse = computeService.performServerAction(serverUuid, request);
        if (isAuthTokenExpired(serverActionResponse)) {
            // refresh the access and try again
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            serverActionResponse = computeService.performServerAction(serverUuid, request);
        }
        // process response
        if (!serverActionResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, methodName, serverActionResponse);
        }
    }

    /**
     * Sends a server action whose body comes from the action name alone, e.g. "os-stop",
     * "os-start", "suspend", "resume", "pause", "unpause" or "confirmResize".
     */
    private void performServerAdminAction(String serverUuid, String action, String methodName)
            throws OpenStackClientException {
        // prepare the request
        ServerAdminActionRequestFactory factory = new ServerAdminActionRequestFactory(action);
        // The factory builds a body from the action name only.
        Request request = factory.createJSONRequest();

        // perform the action
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
        Response serverActionResponse = computeService.performServerAction(serverUuid, request);
        if (isAuthTokenExpired(serverActionResponse)) {
            // refresh the access and try again
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            serverActionResponse = computeService.performServerAction(serverUuid, request);
        }
        // process response
        if (!serverActionResponse.isSuccessful()) {
            // methodName lets errors name the public operation, such as stopServer, rather than
            // this helper.
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, methodName, serverActionResponse);
        }
    }

    @Override
    public void powerOffServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "powerOffServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            // Validation happens here as well as in stopServer, which also checks the status and
            // treats a stopped server as already done.
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "powerOffServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // power off the server
        this.stopServer(serverUuid);

        // Power-off reaches the compute service only through stopServer, and only when the server
        // is ACTIVE.
        logger.exiting(CLASS_NAME, "powerOffServer");
    }

    @Override
    public void powerOnServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "powerOnServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "powerOnServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // get server status
        Server server = this.getServer(serverUuid);
        // The status may come from the server cache, since getServer tries it first.
        Server.ServerStatus status = server.getStatus();

        // 1. if server status is SHUTOFF then start the server
        // 2. if server status is STOPPED then start the server
        // 3. if server status is ACTIVE then do nothing
        // 4. otherwise throw error
        if (status == Server.ServerStatus.SHUTOFF || status == Server.ServerStatus.STOPPED) {
            try {
                // KVM and QEMU servers are started by a hard reboot through rebootServer rather
                // than by os-start.
                if ((Hypervisor.HypervisorType.KVM == server.getHypervisorType())
                        || (Hypervisor.HypervisorType.QEMU == server.getHypervisorType())) {
                    // KVM and QEMU servers are powered on by a hard reboot
                    rebootServer(serverUuid);
                } else
                    this.startServer(serverUuid);
            } catch (OpenStackClientException e) {
                // if powering on fails, fall back to a hard reboot
                logger.log(Level.WARNING, e.getDetailedMessage(Locale.getDefault()), e);
                // Any OpenStackClientException from the start or reboot attempt is logged and
                // followed by a hard reboot; if that reboot fails its exception leaves the method.
                logger.fine("Hard reboot server " + serverUuid);
                rebootServer(serverUuid);
            }
        } else if (status == Server.ServerStatus.ACTIVE) {
            // already running, nothing to do
        } else {
            // the server must be SHUTOFF or STOPPED to power on
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "powerOnServer", server,
                    ServerAction.POWERON, Server.ServerStatus.SHUTOFF.toString() + ", "
                            + Server.ServerStatus.STOPPED.toString());
        }

        // An ACTIVE server returns without any request; any other status other than SHUTOFF or
        // STOPPED is reported as invalid.
        logger.exiting(CLASS_NAME, "powerOnServer");
    }

    @Override
    public void rebootServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "rebootServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "rebootServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // get server status
        Server server = this.getServer(serverUuid);
        // May come from the cache, like the other status checks.
        Server.ServerStatus status = server.getStatus();

        // only SHUTOFF, STOPPED, PAUSED, SUSPENDED and ACTIVE servers can be rebooted
        if (status == Server.ServerStatus.SHUTOFF || status == Server.ServerStatus.STOPPED
                || status == Server.ServerStatus.PAUSED || status == Server.ServerStatus.SUSPENDED
                || status == Server.ServerStatus.ACTIVE) {
            // prepare the request
            // always a hard reboot
            RebootServerActionRequestFactory factory = new RebootServerActionRequestFactory("HARD");
            // The reboot type is always HARD, whatever the current state.
            Request request = factory.createJSONRequest();

            // perform the action
            Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
            OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
            // Sent as a server action with the reboot body.
            Response serverActionResponse = computeService.performServerAction(serverUuid, request);
            if (isAuthTokenExpired(serverActionResponse)) {
                // refresh the access and try again
                access = accessManager.refreshAccess(access);
                computeService.updateAccesInfo(access);
                serverActionResponse = computeService.performServerAction(serverUuid, request);
            }
            // process response
            if (!serverActionResponse.isSuccessful()) {
                // A failed reboot is reported under rebootServer, including when it was called
                // from powerOnServer.
                OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "rebootServer", serverActionResponse);
            }
        } else {
            // invalid server status to reboot it
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "rebootServer", server,
                    ServerAction.REBOOT,
                    Server.ServerStatus.SHUTOFF.toString() + ", " + Server.ServerStatus.STOPPED.toString() + ", "
                            + Server.ServerStatus.PAUSED.toString() + ", " + Server.ServerStatus.SUSPENDED.toString()
                            + ", " + Server.ServerStatus.ACTIVE.toString());
        }

        logger.exiting(CLASS_NAME, "rebootServer");
    }

    @Override
    public String snapshot(String serverUuid, String snapshotName, Map<String, String> metadata)
            throws OpenStackClientException, ConnectionFailureException {
        // No status check is done before the image is requested.
        logger.entering(CLASS_NAME, "snapshot", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "snapshot",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // prepare the request
        SnapshotActionRequestFactory factory = new SnapshotActionRequestFactory(snapshotName, metadata);
        // The snapshot name and metadata go into the action body.
        Request request = factory.createJSONRequest();

        // perform the action
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
        // Sent as a server action as the current user in the current or default tenant.
        Response serverActionResponse = computeService.performServerAction(serverUuid, request);
        if (isAuthTokenExpired(serverActionResponse)) {
            // refresh the access and try again
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            serverActionResponse = computeService.performServerAction(serverUuid, request);
        }
        if (!serverActionResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "snapshot", serverActionResponse);
        }
        // get the image id from the server action response and return
        ServerActionParser serverActionParser = new ServerActionParser(serverActionResponse);
        // The new image's id is read from the action response.
        String uuid = serverActionParser.parse().getId();

        // notify the cache that a new image was created
        clientCache.newImageCreated();

        // The cache was told about the new image just before, after the success check.
        logger.exiting(CLASS_NAME, "snapshot", uuid);
        return uuid;

    }

    @Override
    public void stopServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "stopServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "stopServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // get server status
        Server server = this.getServer(serverUuid);

        // The status may come from the cache.
        Server.ServerStatus status = server.getStatus();
        // 1. if server status is ACTIVE then stop the server
        // 2. if server status is SHUTOFF or STOPPED then do nothing
        // 3. otherwise throw error
        if (status == Server.ServerStatus.ACTIVE) {
            // Only an ACTIVE server gets os-stop; SHUTOFF or STOPPED return without a request, and
            // any other status is reported as invalid.
            performServerAdminAction(serverUuid, "os-stop", "stopServer");
        } else if (status == Server.ServerStatus.SHUTOFF || status == Server.ServerStatus.STOPPED) {
            // already stopped do nothing - as idempotent
        } else {
            // the server must be ACTIVE to stop
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "stopServer", server, ServerAction.STOP,
                    Server.ServerStatus.ACTIVE.toString());
        }

        logger.exiting(CLASS_NAME, "stopServer");
    }

    @Override
    public void startServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "startServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "startServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // get server status
        Server server = this.getServer(serverUuid);
        // The status may come from the cache.
        Server.ServerStatus status = server.getStatus();

        // start the server
        if (status == Server.ServerStatus.SHUTOFF || status == Server.ServerStatus.STOPPED) {
            // os-start is sent only for SHUTOFF or STOPPED; an ACTIVE server returns without a
            // request.
            performServerAdminAction(serverUuid, "os-start", "startServer");
        } else if (status == Server.ServerStatus.ACTIVE) {
            // do nothing
        } else {
            // the server must be STOPPED or SHUTOFF to start
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "startServer", server, ServerAction.START,
                    Server.ServerStatus.STOPPED.toString() + ", " + Server.ServerStatus.SHUTOFF.toString());
        }

        logger.exiting(CLASS_NAME, "startServer");
    }

    @Override
    public void migrateOnServer(String serverUuid, String targetHostName, boolean blockMigration,
            boolean diskOverCommit) throws OpenStackClientException, ConnectionFailureException {
        // The arguments are collected once for the entering trace.
        Object[] params = new Object[] { serverUuid, targetHostName, blockMigration, diskOverCommit };

        logger.entering(CLASS_NAME, "migrateOnServer", params);

        // Validate arguments
        Assertions.assertNotNull(String.class, "serverUuid", serverUuid);
        Assertions.assertNotNull(Boolean.class, "blockMigration", blockMigration);
        Assertions.assertNotNull(Boolean.class, "diskOverCommit", diskOverCommit);

        // Get server status
        Server server = this.getServer(serverUuid);
        // The status may come from the cache.
        Server.ServerStatus status = server.getStatus();

        // ACTIVE takes the live path and SHUTOFF or STOPPED the offline path, with targetHostName
        // passed as the target in both; any other status is reported as invalid.
        if (status == Server.ServerStatus.ACTIVE) {
            // live migration for a running server
            performServerLiveMigrationAction(server, "os-migrateLive", "migrateOnServer", targetHostName, blockMigration,
                    diskOverCommit);
        } else if (status == Server.ServerStatus.SHUTOFF || status == Server.ServerStatus.STOPPED) {
            // offline migration also passes the target
            performServerMigrationAction(serverUuid, "migrate", "migrateOnServer", targetHostName);
        } else {
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "migrateOnServer", server,
                    ServerAction.LIVEMIGRATE, Server.ServerStatus.ACTIVE.toString());
        }

        logger.exiting(CLASS_NAME, "migrateOnServer");
    }

    @Override
    public void suspendServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "suspendServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "suspendServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // get server status
        Server server = this.getServer(serverUuid);
        // The status may come from the cache.
        Server.ServerStatus status = server.getStatus();

        // suspend the server
        if (status == Server.ServerStatus.ACTIVE) {
            // suspend is sent only from ACTIVE; SUSPENDED returns without a request.
            performServerAdminAction(serverUuid, "suspend", "suspendServer");
        } else if (status == Server.ServerStatus.SUSPENDED) {
            // already suspended do nothing - as idempotent
        } else {
            // the server must be ACTIVE to suspend
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "suspendServer", server,
                    ServerAction.SUSPEND, Server.ServerStatus.ACTIVE.toString());
        }

        logger.exiting(CLASS_NAME, "suspendServer");
    }

    @Override
    public void resumeServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "resumeServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "resumeServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // get server status
        Server server = this.getServer(serverUuid);
        // The status may come from the cache.
        Server.ServerStatus status = server.getStatus();

        // resume the server
        if (status == Server.ServerStatus.SUSPENDED) {
            // resume is sent only from SUSPENDED; ACTIVE returns without a request.
            performServerAdminAction(serverUuid, "resume", "resumeServer");
        } else if (status == Server.ServerStatus.ACTIVE) {
            // do nothing
        } else {
            // the server must be SUSPENDED to resume
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "resumeServer", server,
                    ServerAction.RESUME, Server.ServerStatus.SUSPENDED.toString());
        }

        logger.exiting(CLASS_NAME, "resumeServer");
    }

    @Override
    public void pauseServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "pauseServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "pauseServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // get server status
        Server server = this.getServer(serverUuid);
        // The status may come from the cache.
        Server.ServerStatus status = server.getStatus();

        // pause the server
        if (status == Server.ServerStatus.ACTIVE) {
            // pause is sent only from ACTIVE; PAUSED returns without a request.
            performServerAdminAction(serverUuid, "pause", "pauseServer");
        } else if (status == Server.ServerStatus.PAUSED) {
            // already paused do nothing - as idempotent
        } else {
            // the server must be ACTIVE to pause
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "pauseServer", server, ServerAction.PAUSE,
                    Server.ServerStatus.ACTIVE.toString());
        }

        logger.exiting(CLASS_NAME, "pauseServer");
    }

    @Override
    public void unpauseServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "unpauseServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "unpauseServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // get server status
        Server server = this.getServer(serverUuid);
        // The status may come from the cache.
        Server.ServerStatus status = server.getStatus();

        // unpause the server
        if (status == Server.ServerStatus.PAUSED) {
            // unpause is sent only from PAUSED; ACTIVE returns without a request.
            performServerAdminAction(serverUuid, "unpause", "unpauseServer");
        } else if (status == Server.ServerStatus.ACTIVE) {
            // do nothing
        } else {
            // the server must be PAUSED to unpause
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "unpauseServer", server,
                    ServerAction.UNPAUSE, Server.ServerStatus.PAUSED.toString());
        }

        logger.exiting(CLASS_NAME, "unpauseServer");
    }

    @Override
    public void renameServer(String serverUuid, String newServerName)
            throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "renameServer", new Object[] { serverUuid, newServerName });
        // Validate arguments
        Assertions.assertNotNull(String.class, "serverUuid", serverUuid);
        // Both values are required before the body is built.
        Assertions.assertNotNull(String.class, "newServerName", newServerName);

        // Create rename server request
        RenameServerRequestFactory renameServerRequest = new RenameServerRequestFactory(newServerName);

        // The factory puts the new name into the JSON body.
        Request request = renameServerRequest.createJSONRequest();

        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);

        // The rename request goes to the compute service as the current user in the current or
        // default tenant.
        Response renameServerResponse = computeService.renameServer(serverUuid, request);
        if (isAuthTokenExpired(renameServerResponse)) {
            // refresh the access and try again
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            renameServerResponse = computeService.renameServer(serverUuid, request);
        }
        if (!renameServerResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "renameServer", renameServerResponse);
        }

        logger.exiting(CLASS_NAME, "renameServer");

    }

    @Override
    public String sendAdminGetRequest(String service, String resourceURI) throws OpenStackClientException {
        logger.entering(CLASS_NAME, "sendAdminGetRequest");

        // Null or empty arguments are reported as an unsupported operation, the same message used
        // for an unknown service.
        if (service == null || resourceURI == null || service.isEmpty() || resourceURI.isEmpty()) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendAdminGetRequest",
                    MESSAGES.getString("error.operation.not.support"));
        }
        Response response = null;
        // The service name is matched ignoring case, so "Compute" and "compute" both select the
        // compute service.
        if ("compute".equalsIgnoreCase(service)) {
            // Call compute service, get access and service handler first.
            Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
            OpenStackComputeServiceByHttp computeService = services.getComputeService(access);

            // The resource URI is passed to the compute handler as given.
            response = computeService.performAdminGetRequest(resourceURI);
            if (isAuthTokenExpired(response)) {
                // refresh the access and try again
                access = accessManager.refreshAccess(access);

                computeService.updateAccesInfo(access);
                response = computeService.performAdminGetRequest(resourceURI);
            }
            // process response if response is not successful.
            if (!response.isSuccessful()) {
                OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "sendAdminGetRequest", response);
            }

        } else if ("image".equalsIgnoreCase(service)) {
            // Call image service, get access and service handler first.
            Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
            // The image branch follows the same steps as the compute branch.
            OpenStackImageServiceByHttp imageService = services.getImageService(access);

            response = imageService.performAdminGetRequest(resourceURI);
            if (isAuthTokenExpired(response)) {
                // refresh the access and try again
                access = accessManager.refreshAccess(access);

                imageService.updateAccesInfo(access);
                response = imageService.performAdminGetRequest(resourceURI);
            }
            // process response if response is not successful.
            if (!response.isSuccessful()) {
                OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "sendAdminGetRequest", response);
            }

        } else {
            // Any service name other than compute or image is reported as an unsupported
            // operation.
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendAdminGetRequest",
                    MESSAGES.getString("error.operation.not.support"));
        }

        logger.exiting(CLASS_NAME, "sendAdminGetRequest");

        // The response body is returned as a string.
        return response.getEntity();
    }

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
 			// Null or empty arguments are reported as an unsupported operation.
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendAdminPutRequest", MESSAGES.getString("error.operation.not.support"));
 		}

 		// Create a request and send it to OpenStack 
 		Response response = null;

 		if ("compute".equalsIgnoreCase(service)) {
 			Access access = this.accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
 			OpenStackComputeServiceByHttp computeService = this.services.getComputeService(access);
 			// The caller's stream becomes the body of an admin request.
 			Request request = OpenStackClientUtils.createOpenStackAdminRequest(inputStream);
 			// The compute branch sends a PUT.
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
 			// For the image service the body is a JSON patch with the images v2 patch content
 			// type, and the request is sent as PATCH instead of PUT.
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
 			// Other service names are reported as an unsupported operation.
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendAdminPutRequest", MESSAGES.getString("error.operation.not.support"));			
 		}
 		
 		logger.exiting(CLASS_NAME,"sendAdminPutRequest");
     	// The response body is returned as a string.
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
 			// Null or empty arguments are reported as an unsupported operation.
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendAdminPostRequest", MESSAGES.getString("error.operation.not.support"));
 		}
 		Response  response = null;
 		
 		if ("compute".equalsIgnoreCase(service)) {
 			Access access = this.accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
 			OpenStackComputeServiceByHttp computeService = this.services.getComputeService(access);
 			Request request = OpenStackClientUtils.createOpenStackAdminRequest(inputStream);
 			// The compute branch posts the stream as an admin request body, with the usual refresh
 			// and retry.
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
 			// The image branch refreshes the access before sending, and the import itself has no
 			// unauthorized retry.
 			Access access = this.accessManager.refreshCurrentUserCurrentOrDefaultTenantScopedAccess();
 			OpenStackImageServiceByHttp imageService = this.services.getImageService(access);
 			// requestReManage picks a raw octet body or a JSON admin body from the request
 			// headers.
 			BaseRequest request = requestReManage(requestHeaders, inputStream);
 			// Only headers whose names start with x-image-meta or x-glance-api-copy-from are
 			// forwarded.
 			request.setHeaders(dumpHeaders(requestHeaders));
 			
 			// The image is imported through the V1 API.
 			response = imageService.importV1Image(request);
 			// Process the response or throw an exception
			if (response.isSuccessful() == false) 
			{
	        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "sendAdminPostRequest", response);
			}
			String osimageId = null;
			// The new image id is taken from the Location header of the response.
			osimageId = extractOID(response);
			// The cache is told about the new image before the id is returned.
			this.clientCache.newImageCreated();
			logger.exiting(CLASS_NAME,"sendAdminPostRequest");
			// The image branch returns the new image id, not the response body like the other
			// branches.
			return osimageId;
 		}
 		else {
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendAdminPostRequest", MESSAGES.getString("error.operation.not.support"));			
 		}
 		
 		logger.exiting(CLASS_NAME,"sendAdminPostRequest");
     	return response.getEntity();
	}
	
	private String extractOID(Response response) throws OpenStackClientException {
	    // Only the Location header of the response is read.
	    String newResourceUri = response.getLocation();
	    if (newResourceUri == null) {
	        // A missing Location header raises an exception naming the branded OpenStack name,
	        // since no id can be derived.
	        throw new OpenStackClientException(MESSAGES, "exception.not.repond.resource.uuid", BrandingInfo.getInstance().getOpenStackName());
	    }
	    // The new image id is the last segment of the location URI
	    String[] uriSections =newResourceUri.split("/");
        // The id is the last path segment; split drops trailing empty strings, so ".../images/abc"
        // and ".../images/abc/" both give "abc".
        return uriSections[uriSections.length - 1];
	}
	
   /**
    * Header names are looked up in lowercase exactly, so a key such as "Content-Type" is not
    * found.
    */
   private BaseRequest requestReManage(Map<String, List<String>> requestHeaders, InputStream inputStream) throws IOException {
 			String contentType = null;
 			// An explicit content-type header wins, using its first value.
 			if(requestHeaders.containsKey("content-type") == true){
 				
 				contentType = requestHeaders.get("content-type").get(0).toString();

 			}else if(requestHeaders.containsKey("x-image-meta-name") == true){
 				// Without a content type, an image name header marks the body as raw image data.
 				contentType = "application/octet-stream";
 			}else {
 				// With neither header the body is treated as JSON.
 				contentType = "application/json";
 			}

 			BaseRequest request = null;
 			// Compared ignoring case, e.g. {"x-image-meta-name": ["img"]} with no content-type
 			// gives an OctetRequest over the stream.
 			if(contentType.equalsIgnoreCase("application/octet-stream") == true) {
				request = new OctetRequest(inputStream);
 			}else {
				// Any other content type becomes an admin request built from the stream.
				request = OpenStackClientUtils.createOpenStackAdminRequest(inputStream);
 			}
 			
 			return request;
   }
 
   /**
    * Flattens the multi-valued map to the first value of each kept header; e.g.
    * {"x-image-meta-name": ["a", "b"], "accept": ["x"]} gives {"x-image-meta-name": "a"}.
    */
   private Map<String, String> dumpHeaders(Map<String, List<String>> headerMap) {
	   Map<String, String> headers = new HashMap<String,String>();
	   Set<String> keys = headerMap.keySet();
	   for(String key : keys) {
		   // The prefix test is case-sensitive, so only lowercase header names pass.
		   if(key.startsWith("x-image-meta") || key.startsWith("x-glance-api-copy-from")) {
			   List<String>vList = headerMap.get(key);
			   // Only the first value of each header is kept.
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
 			// Null or empty arguments are reported as an unsupported operation.
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendAdminDeleteRequest", MESSAGES.getString("error.operation.not.support"));
 		}
 		Response response = null;
 				
 		// Only the compute service is accepted for deletes here.
 		if ("compute".equalsIgnoreCase(service)) { 
 			Access access = this.accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
 			OpenStackComputeServiceByHttp computeService = this.services.getComputeService(access);
 			// The resource URI is passed to the compute handler as given.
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
 			// Any service other than compute, image included, is reported as an unsupported
 			// operation.
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendAdminDeleteRequest", MESSAGES.getString("error.operation.not.support"));
 		}
 		
 		// The response body is returned as a string.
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
 		
 		// The tenant comes from the URI path; getTenantIdFromUri returns null when the path does
 		// not match its pattern, and that null is passed to the access manager.
 		Access access = this.accessManager.getCurrentUserTenantScopedAccess(this.getTenantIdFromUri(resourceURI));
		// Gateway handlers come from the gateway client's services, not from the services field.
		OpenStackGatewayServiceByHttp gwService = this.iaasGatewayClient.getOpenStackServices().getGatewayService(access);
		response = gwService.performGetRequest(resourceURI);

		// Retry once with refreshed access if the auth token has expired
		if (this.isAuthTokenExpired(response)) {
			access = this.accessManager.refreshAccess(access);
  			gwService.updateAccesInfo(access);
  			// The retried request uses the handler whose access was just updated.
  			response = gwService.performGetRequest(resourceURI);
		}

		// Process the response or throw an exception
		if (response.isSuccessful() == false) {
        	// Failures are reported under sendGetRequest.
        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "sendGetRequest", response);
		}

 		logger.exiting(CLASS_NAME,"sendGetRequest");
     	// The response body is returned as a string.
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
 			// endpointId is checked, then only resourceURI and the body are used.
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendPutRequest", MESSAGES.getString("error.operation.not.support"));
 		}
 		
 		// Create a request and send it to OpenStack 
 		Response response = null;
 		
 		// The tenant comes from the URI path, as in sendGetRequest.
 		Access access = this.accessManager.getCurrentUserTenantScopedAccess(this.getTenantIdFromUri(resourceURI));
 		OpenStackGatewayServiceByHttp gwService = this.iaasGatewayClient.getOpenStackServices().getGatewayService(access);
 		// The body string becomes the request entity.
 		Request request = new Request(requestBody);
 		response = gwService.performPutRequest(resourceURI, request);
 		
 		// Retry once with refreshed access if the auth token has expired
		if (this.isAuthTokenExpired(response)) {
			access = this.accessManager.refreshAccess(access);
  			gwService.updateAccesInfo(access);
  			// The same request object is resent after the refresh.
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
 			// endpointId is checked, then only resourceURI and the body are used; the
 			// requestHeaders argument is not forwarded.
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendPostRequest", MESSAGES.getString("error.operation.not.support"));
 		}
 		
 		// Create a request and send it to OpenStack 
 		Response response = null;
 		
 		// The tenant comes from the URI path, as in sendGetRequest.
 		Access access = this.accessManager.getCurrentUserTenantScopedAccess(this.getTenantIdFromUri(resourceURI));
 		OpenStackGatewayServiceByHttp gwService = this.iaasGatewayClient.getOpenStackServices().getGatewayService(access);
 		// The body string becomes the request entity.
 		Request request = new Request(requestBody);
 		response = gwService.performPostRequest(resourceURI, request);
 		
 		// Retry once with refreshed access if the auth token has expired
		if (this.isAuthTokenExpired(response)) {
			access = this.accessManager.refreshAccess(access);
  			gwService.updateAccesInfo(access);
  			// The same request object is resent after the refresh.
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
 			// endpointId is checked, then only resourceURI is used.
 			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendDeleteRequest", MESSAGES.getString("error.operation.not.support"));
 		}
 				
 		// Create a request and send it to OpenStack 
 		Response response = null;
 		
 		// The tenant comes from the URI path, as in sendGetRequest.
 		Access access = this.accessManager.getCurrentUserTenantScopedAccess(this.getTenantIdFromUri(resourceURI));
 		OpenStackGatewayServiceByHttp gwService = this.iaasGatewayClient.getOpenStackServices().getGatewayService(access);
 		// The delete goes through the gateway handler.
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
 		
     	// The response body is returned as a string.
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
			// Both ids are required.
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "resizeServer", MESSAGES.getString("log.severe.server.uuid.is.null"));
		}
		if (flavorId == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "resizeServer", MESSAGES.getString("log.severe.flavor.id.is.null"));
		}

		// Make sure that the server is eligible to be resized
		Server server = this.getServer(serverUuid);
		// The status may come from the cache; it is kept so the confirm step can wait for the
		// server to return to it.
		Server.ServerStatus status = server.getStatus();
		// Only ACTIVE and SHUTOFF servers are resized; any other status is reported as invalid
		// with ACTIVE as the expected value.
		if ( (status == Server.ServerStatus.ACTIVE) || (status == Server.ServerStatus.SHUTOFF) ) {

			// The factory builds the resize body for the target flavor.
			ResizeServerActionRequestFactory factory = new ResizeServerActionRequestFactory(flavorId);
			Request request = factory.createJSONRequest();
			Access access = this.accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
			OpenStackComputeServiceByHttp computeService = this.services.getComputeService(access);
			// Sent as a server action as the current user in the current or default tenant.
			Response serverActionResponse = computeService.performServerAction(serverUuid, request);
			if (isAuthTokenExpired(serverActionResponse)) {
				access = this.accessManager.refreshAccess(access);
	  			computeService.updateAccesInfo(access);
	  			serverActionResponse = computeService.performServerAction(serverUuid, request);
			}
			if (serverActionResponse.isSuccessful() == false) {
	        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "resizeServer", serverActionResponse);
			}

			// The wait accepts VERIFY_RESIZE, or ACTIVE or SHUTOFF once no task is running, which
			// covers a resize the service already confirmed or never started.
			List<Server.ServerStatus> alternateStatusList = new ArrayList<Server.ServerStatus>();
			alternateStatusList.add(Server.ServerStatus.ACTIVE);
			alternateStatusList.add(Server.ServerStatus.SHUTOFF);
			// The resize timeout comes from OpenStackClientUtils.
			this.waitForServerStatus(serverUuid, ServerAction.RESIZE, Server.ServerStatus.VERIFY_RESIZE,  alternateStatusList, OpenStackClientUtils.getWaitForServerResizeTimeoutInSeconds());
			// The confirm step gets the status from before the resize so it can wait for the
			// server to return to it.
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
			// The same checks as resizeServer, because the confirm step reads both values.
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "resizeServerConfirm", MESSAGES.getString("log.severe.server.uuid.is.null"));
		}
		if (flavorId == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "resizeServerConfirm", MESSAGES.getString("log.severe.flavor.id.is.null"));
		}

		// Make sure that the server is eligible for resize confirmation
		Server server = this.getServer(serverUuid);
		Server.ServerStatus status = server.getStatus();
		// Only VERIFY_RESIZE, ACTIVE and SHUTOFF are accepted; any other status is reported as
		// invalid.
		if ( (Server.ServerStatus.VERIFY_RESIZE == status) || (Server.ServerStatus.ACTIVE == status) || (Server.ServerStatus.SHUTOFF == status) ) {
			
			// Only a server waiting for verification gets the confirmResize action.
			if (Server.ServerStatus.VERIFY_RESIZE == status) {
				try {
					// A failed confirm is logged at INFO and the method still waits for the
					// status, so the wait decides the outcome.
					this.performServerAdminAction(serverUuid, "confirmResize", "resizeServerConfirm");
				} catch (OpenStackClientException e) {
					logger.log(Level.INFO, e.getDetailedMessage(Locale.getDefault()), e);
				}	
				List<Server.ServerStatus> alternateStatusList = new ArrayList<Server.ServerStatus>();
				alternateStatusList.add(Server.ServerStatus.ACTIVE);
				alternateStatusList.add(Server.ServerStatus.SHUTOFF);
				// Waits for the status from before the resize, or ACTIVE or SHUTOFF with no task,
				// within the confirm timeout.
				this.waitForServerStatus(serverUuid, ServerAction.RESIZE_CONFIRM, previousStatus, alternateStatusList, OpenStackClientUtils.getWaitForServerResizeConfirmTimeoutInSeconds());
			}
			else {
				// An ACTIVE or SHUTOFF server means nothing is left to confirm; the flavor check
				// below tells a finished resize from a failed one.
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
			// Server uuid, name, backup type and rotation are all required.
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

		// The factory builds the backup action body from the name, type and rotation.
		BackupVirtualServerRequestFactory factory = new BackupVirtualServerRequestFactory(name, backupType, rotation);
		Request request = factory.createJSONRequest();
		
		Access access = this.accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = this.services.getComputeService(access);
		Response serverActionResponse = computeService.performServerAction(serverUuid, request);
		// checkResponseStatus performs the refresh, the retry and the success check, returning the
		// final response.
		serverActionResponse = checkResponseStatus(serverUuid, "backupVirtualServer", request, computeService, access, serverActionResponse);
		
		// The id of the new backup image is read from the action response.
		String uuid = new ServerActionParser(serverActionResponse).parse().getId();
		// The cache is told a new image exists.
		this.clientCache.newImageCreated();
		logger.exiting(CLASS_NAME, "backupVirtualServer", uuid);
		
		return uuid;
	}
	
	@Override
	public Port createPort(Port port) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "createPort", port);
		
		// Check for acceptable arguments
		if (port == null) {
			// A null port is rejected before its network id is read.
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "createPort", MESSAGES.getString("log.severe.port.is.null"));
		}
		// The network id must be present and non-empty.
		if (port.getNetworkId() == null || port.getNetworkId().isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "createPort", MESSAGES.getString("log.severe.network.id.is.null"));
		}
		
		// The factory builds the port body from the given port.
		JSONRequestFactory factory = new CreatePortRequestFactory(port);
		Request request = factory.createJSONRequest();
		
		// The port is created as the current user scoped to the port's own tenant.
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
		// The returned port is parsed from the create response, not taken from the argument.
		Port newPort = new PortParser(response).parse();
		
		logger.exiting(CLASS_NAME, "createPort", newPort);
		
		return newPort;
	}

	@Override
	public Subnet createSubnet(Subnet subnet) throws OpenStackClientException, ConnectionFailureException {
		final String METHOD_NAME = "createSubnet";
		logger.entering(CLASS_NAME, METHOD_NAME);
		{	// trace method parms
			// The subnet is logged before validation, so a null subnet is logged as null.
			StringBuilder msg = new StringBuilder();
			msg.append("Creating subnet ").append(subnet);
			logger.finest(msg.toString());
		}

		// Process method parms
		{
			// Subnet, network id and CIDR are required.
			if (subnet == null) {
				OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME,
						MESSAGES.getString ("log.severe.subnet.is.null"));
			}
			if (subnet.getNetworkId() == null) {
				OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME,
						MESSAGES.getString ("log.severe.network.id.is.null"));
			}
			if (subnet.getCidr() == null) {
				OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME,
						MESSAGES.getString ("log.severe.subnet.cidr.is.null"));
			}
		}

		// Subnets are created as the current user in the current or default tenant.
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		JSONRequestFactory factory = new CreateSubnetRequestFactory (subnet);
		Request request = factory.createJSONRequest();
		Response subnetResponse = networkService.createSubnet(request);
		
		if (isAuthTokenExpired(subnetResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			// try again
			subnetResponse = networkService.createSubnet(request);
		}
		
		// Parsed before the success check.
		Subnet newSubnet = new SubnetParser(subnetResponse).parse();
		if (!subnetResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, subnetResponse);
		}
		// The raw response is attached to the returned subnet.
		newSubnet.setResponse(subnetResponse);
		logger.exiting(CLASS_NAME, METHOD_NAME, newSubnet);
		return newSubnet;

	}
	
	@Override
	public Network createNetwork(Network network) throws OpenStackClientException, ConnectionFailureException {
		final String METHOD_NAME = "createNetwork";
		logger.entering(CLASS_NAME, METHOD_NAME);
		{	// trace method parms
			// The network is logged before validation.
			StringBuilder msg = new StringBuilder();
			msg.append("Creating network ").append(network);
			logger.finest(msg.toString());
		}

		// Process method parms
		{
			// Only the network object itself is required here.
			if (network == null) {
				OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME,
						MESSAGES.getString ("log.severe.network.is.null"));
			}
		}

		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		JSONRequestFactory factory = new CreateNetworkRequestFactory (network);
		Request request = factory.createJSONRequest();
		// Networks are created as the current user in the current or default tenant.
		Response networkResponse = networkService.createNetwork(request);
		
		if (isAuthTokenExpired(networkResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			// try again
			networkResponse = networkService.createNetwork(request);
		}
		
		if (!networkResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, networkResponse);
		}
		
		// Parsed only after the success check.
		Network newNetwork = new NetworkParser(networkResponse).parse();
		logger.exiting(CLASS_NAME, METHOD_NAME, newNetwork);
		return newNetwork;
		
	}
	
	
	/**
	 * Each run handles one request event from the cache: a full reload of networks, subnets and
	 * ports, or a refresh of a single network, subnet or port.
	 */
	private class NeutronCacheCollector implements Runnable
	{
		/**
		 * Name used as the source class in this collector's trace records.
		 */
		private final String NEUTRON_CACHE_COLLECTOR_CLASS_NAME = NeutronCacheCollector.class.getName();
		
		@Override
		public void run() 
		{
			logger.entering(NEUTRON_CACHE_COLLECTOR_CLASS_NAME, "run");
			try {
				// A null event is handled like REFRESH_ALL, so a run with no pending event reloads
				// everything.
				RequestEvent request = clientCache.getNeutronRequestEvent();
				logger.fine("Handle request: " + request);
				// A full reload sends three list requests as the system user in the default
				// tenant.
				if (request == null || request.getType() == RequestEvent.Type.REFRESH_ALL) {
					// Load all neutron resources - networks, subnets and ports.
					Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
					OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
					// Networks first; each list request has its own refresh and retry, all on the
					// same access.
					Response networksResponse = networkService.getNetworks();
					if (isAuthTokenExpired(networksResponse)) {
						access = accessManager.refreshAccess(access);
						networkService.updateAccesInfo(access);
						// try again
						networksResponse = networkService.getNetworks();
					}
					// Parsed before the success check.
					Networks networks = new NetworksParser(networksResponse).parse();
					if (!networksResponse.isSuccessful()) {
						OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "run", networksResponse);
					}
					
					// Subnets use the access that may have been refreshed for networks.
					Response subnetsResponse = networkService.getSubnets();
					if (isAuthTokenExpired(subnetsResponse)) {
						access = accessManager.refreshAccess(access);
						networkService.updateAccesInfo(access);
						// try again
						subnetsResponse = networkService.getSubnets();
					}
					// Parsed before the success check.
					Subnets subnets = new SubnetsParser(subnetsResponse).parse();
					if (!subnetsResponse.isSuccessful()) {
						OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "run", subnetsResponse);
					}
					
					// Ports last; the cache is loaded with the three lists together.
					Response portsResponse = networkService.getPorts();
					if (isAuthTokenExpired(portsResponse)) {
						access = accessManager.refreshAccess(access);
						networkService.updateAccesInfo(access);
						// try again
						portsResponse = networkService.getPorts();
					}
					// Parsed before the success check; the three lists are loaded into the cache
					// together.
					Ports ports = new PortsParser(portsResponse).parse();
					if (!portsResponse.isSuccessful()) {
						OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "run", portsResponse);
					}
					// Refresh the neutron cache.
					clientCache.loadNeutronResources(networks, subnets, ports);
				}
				else if (request.getType() == RequestEvent.Type.REFRESH_NETWORK) {
					// A single-network refresh is done only for a network the cache still holds.
					String networkId = request.getId();
					Network network = clientCache.getCachedNetwork(networkId);
					// If the network is no longer cached the event is only logged.
					if (network == null) {
						logger.fine ("Cached network " + networkId + " no longer exists");
					}
					else {
						Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
						OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
						// Read as the system user in the default tenant.
						Response networkResponse = networkService.getNetwork(networkId);
						if (isAuthTokenExpired(networkResponse)) {
							access = accessManager.refreshAccess(access);
							networkService.updateAccesInfo(access);
							// try again
							networkResponse = networkService.getNetwork(networkId);
						}
						// Parsed before the not-found test.
						network = new NetworkParser(networkResponse).parse();
						// A not-found response deletes the cached network, a success updates it,
						// and any other status is reported.
						if (networkResponse.isNotFound()) {
							logger.fine("Network " + networkId + " no longer exists. Delete the cached network");
							clientCache.deleteCachedNetwork(networkId);
						}
						else if (networkResponse.isSuccessful()) {
							logger.fine("Update cached network: " + network);
							clientCache.updateCachedNetwork(network);
						}
						else {
							OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "run", networkResponse);
						}
					}
				}
				else if (request.getType() == RequestEvent.Type.REFRESH_SUBNET) {
					// A single-subnet refresh, handled like the network case.
					String subnetId = request.getId();
					Subnet subnet = clientCache.getCachedSubnet(subnetId);
					// An uncached subnet is only logged.
					if (subnet == null) {
						logger.fine ("Cached subnet " + subnetId + " no longer exists");
					}
					else {
						Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
						OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
						Response subnetResponse = networkService.getSubnet(subnetId);
						
						if (isAuthTokenExpired(subnetResponse)) {
							access = accessManager.refreshAccess(access);
							networkService.updateAccesInfo(access);
							// try again
							subnetResponse = networkService.getSubnet(subnetId);
						}
						
						// Parsed before the not-found test.
						subnet = new SubnetParser(subnetResponse).parse();
						// A not-found response deletes the cached subnet, a success updates it,
						// and any other status is reported.
						if (subnetResponse.isNotFound()) {
							logger.fine("Subnet " + subnetId + " no longer exists. Delete the cached subnet");
							clientCache.deleteCachedSubnet(subnetId);
						}
						else if (subnetResponse.isSuccessful()) {
							logger.fine("Update cached subnet: " + subnet);
							clientCache.updateCachedSubnet(subnet);
						}
						else {
							OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "run", subnetResponse);
						}
					}
				}
				else if (request.getType() == RequestEvent.Type.REFRESH_PORT) {
					// A single-port refresh, handled like the network case.
					String portId = request.getId();
					Port port = clientCache.getCachedPort(portId);
					// An uncached port is only logged.
					if (port == null) {
						logger.fine ("Cached port " + portId + " no longer exists");
					}
					else {
						Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
						OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
						Response portResponse = networkService.getPort(portId);
						
						if (isAuthTokenExpired(portResponse)) {
							access = accessManager.refreshAccess(access);
							networkService.updateAccesInfo(access);
							// try again
							portResponse = networkService.getPort(portId);
						}
						
						// Parsed before the not-found test.
						port = new PortParser(portResponse).parse();
						// A not-found response deletes the cached port, a success updates it, and
						// any other status is reported.
						if (portResponse.isNotFound()) {
							logger.fine("Port " + portId + " no longer exists. Delete the cached port");
							clientCache.deleteCachedPort(portId);
						}
						else if (portResponse.isSuccessful()) {
							logger.fine("Update cached port: " + port);
							clientCache.updateCachedPort(port);
						}
						else {
							OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "run", portResponse);
						}
					}
				}
			}
			catch (Exception e) {
				// Unlike the other collectors, a failure here is only logged; the neutron cache
				// keeps its current contents.
				logger.log(Level.WARNING, MESSAGES.getString("log.warning.client.cache.collection", new Object[] {e.getLocalizedMessage()}), e);
			}
			logger.exiting(NEUTRON_CACHE_COLLECTOR_CLASS_NAME, "run");
		}
	}
	
	
	@Override
	public Networks getNetworks() throws OpenStackClientException, ConnectionFailureException
	{
		final String METHOD_NAME = "getNetworks";
		logger.entering(CLASS_NAME, METHOD_NAME);
		// Cached networks are returned as held, even when the cache filled them as the system
		// user.
		Networks cachedNetworks = clientCache.getCachedNetworks();
		if (cachedNetworks != null) {
			// Serve the networks from the cache when present.
			logger.exiting(CLASS_NAME, METHOD_NAME, "Returning networks from the cache");
			return cachedNetworks;
		}
		
		// Otherwise, query the network service
		List<Network> finalNetworksList = new ArrayList <Network>();
		Networks finalNetworks = new Networks ();
		Networks tmpNetworks = null;
		Response networksResponse = null;
		Access access = null;
		// Uncached, networks are listed as the current user in the current or default tenant.
		access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		
		// Get networks from the current tenant
		networksResponse = networkService.getNetworks();
		if (isAuthTokenExpired(networksResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			// try again
			networksResponse = networkService.getNetworks();
		}
		// Parsed before the success check.
		tmpNetworks = new NetworksParser(networksResponse).parse();
		if (!networksResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, networksResponse);
		}
		// One request, no paging; the list is copied into a new Networks object with the response
		// attached.
		finalNetworksList.addAll(tmpNetworks.getNetworks());

		finalNetworks.setResponse(networksResponse);
		finalNetworks.setNetworks(finalNetworksList);

		logger.exiting(CLASS_NAME, METHOD_NAME, finalNetworksList.size());

		return finalNetworks;
		
	}

	@Override
	public Network getNetwork(String networkId) throws OpenStackClientException, ConnectionFailureException
	{
		final String METHOD_NAME = "getNetwork";
		logger.entering(CLASS_NAME, METHOD_NAME, networkId);
		Response networkResponse = null;
		
		// A cached network is returned without a request.
		Network cachedNetwork = clientCache.getCachedNetwork(networkId);
		if (cachedNetwork != null) {
			// Serve the network from the cache when present.
			logger.exiting(CLASS_NAME, METHOD_NAME, "Returning network from the cache: " + cachedNetwork);
			return cachedNetwork;
		}
		// Otherwise, query the network service
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		
		// Get the network from the current tenant
		networkResponse = networkService.getNetwork(networkId);
		if (isAuthTokenExpired(networkResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			// try again
			networkResponse = networkService.getNetwork(networkId);
		}
		// Parsed before the success check.
		Network network = new NetworkParser(networkResponse).parse();
		if (!networkResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, networkResponse);
		}
		// The raw response is attached to the returned network.
		network.setResponse(networkResponse);
		logger.exiting(CLASS_NAME, METHOD_NAME, network);
		return network;
	}
	
	private Networks getValidNetworks(boolean adminNetworks) throws OpenStackClientException, ConnectionFailureException
	{
		final String METHOD_NAME = "getValidNetworks";
		logger.entering(CLASS_NAME, METHOD_NAME, adminNetworks);
		List<Network> finalNetworksList = new ArrayList <Network>();
		Networks finalNetworks = new Networks ();
		Networks tmpNetworks = null;
		Response networksResponse = null;
		// The tenant id is the deunified cloud id of the project bound to the calling thread, so
		// this must run with a CFSContext project.
		String currentProjectId = UIDUtil.getDeunifiedId(CFSContext.getThreadContext().getProject().getCloudId());
		Access access = null;

		// true lists as the system user and false as the current user, both scoped to that tenant.
		if ( adminNetworks ) {
			access = accessManager.getSystemUserTenantScopedAccess( currentProjectId );
		}
		else {
			access = accessManager.getCurrentUserTenantScopedAccess( currentProjectId );
		}
		
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);

		// Get networks from the current tenant
		networksResponse = networkService.getNetworks();
		if (isAuthTokenExpired(networksResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			// try again
			networksResponse = networkService.getNetworks();
		}
		// Parsed before the success check.
		tmpNetworks = new NetworksParser(networksResponse).parse();
		if (!networksResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, networksResponse);
		}
		finalNetworksList.addAll(tmpNetworks.getNetworks());

		finalNetworks.setResponse(networksResponse);
		finalNetworks.setNetworks(finalNetworksList);

		logger.exiting(CLASS_NAME, METHOD_NAME, finalNetworksList.size());

		return finalNetworks;
	}
	
	@Override
	public Networks getValidNetworks() throws OpenStackClientException, ConnectionFailureException
	{
		// Two requests: the user's view and the system user's view of the same tenant.
		Networks userNetworks = getValidNetworks(false);
		Networks adminNetworks = getValidNetworks(true);
		if (userNetworks != null && adminNetworks != null) {
			for (Network network : userNetworks.getNetworks()) {
				// Matching relies on Network.equals, as used by List.indexOf.
				int indexOf = adminNetworks.getNetworks().indexOf(network);
				if (indexOf > -1) {
					Network n = adminNetworks.getNetworks().get(indexOf);
					// The physical network and network type from the system user's copy are
					// written into the user's copy.
					network.setPhysicalNetwork(n.getPhysicalNetwork());
					network.setNetworkType(n.getNetworkType());
				}
			}
			// The user's list is returned, enriched where a match was found.
			return userNetworks;
		} else {
		    // If either list is null, the user's networks are returned unchanged.
		    return userNetworks;
		}
	}
	
	
	/**
	 * Helper for the unauthorized retry and success check on a server action, returning whichever
	 * response ended up final; backupVirtualServer uses it.
	 */
	private Response checkResponseStatus(String serverUuid, final String METHOD_NAME, Request request,
			OpenStackComputeServiceByHttp computeService, Access access, Response serverActionResponse) throws OpenStackClientException {
		// The refreshed access is local to this helper, and only the handler is updated with it.
		if (isAuthTokenExpired(serverActionResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			// try again
			serverActionResponse = computeService.performServerAction(serverUuid, request);
		}
		if (!serverActionResponse.isSuccessful()) {
			// Reported under the method name the caller passed.
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, serverActionResponse);
		}
		return serverActionResponse;
	}

	@Override
	public Keypair createKeypair(String name, String publicKey) throws OpenStackClientException, ConnectionFailureException
	{
		final String METHOD_NAME = "createKeypair";
		logger.entering(CLASS_NAME, METHOD_NAME, name);
		// Keypairs are created as the current user in the current or default tenant.
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		// The factory builds the body from the name and public key; neither is checked here.
		CreateKeypairRequestFactory factory = new CreateKeypairRequestFactory(name, publicKey);
		Request request = factory.createJSONRequest();
		Response keypairResponse = computeService.createKeypair(request);
		
		if (isAuthTokenExpired(keypairResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			// try again
			keypairResponse = computeService.createKeypair(request);
		}

		if (!keypairResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, keypairResponse);
		}

		// The keypair is parsed after the success check.
		Keypair keypair = new KeypairParser(keypairResponse).parse();
		logger.exiting(CLASS_NAME, METHOD_NAME, keypair);
		return keypair;
	}
	
	@Override
	public Keypair getKeypair(String name) throws OpenStackClientException, ConnectionFailureException {
		final String METHOD_NAME = "getKeypair";
		logger.entering(CLASS_NAME, METHOD_NAME, name);
		// Read as the current user in the current or default tenant; keypairs are not cached.
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response keypairResponse = computeService.getKeypair(name);
		
		if (isAuthTokenExpired(keypairResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			// try again
			keypairResponse = computeService.getKeypair(name);
		}

		if (!keypairResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, keypairResponse);
		}

		// Parsed after the success check.
		Keypair keypair = new KeypairParser(keypairResponse).parse();
		logger.exiting(CLASS_NAME, METHOD_NAME, keypair);
		return keypair;
	}

	@Override
	public void deleteKeypair(String name) throws OpenStackClientException, ConnectionFailureException
	{
		final String METHOD_NAME = "deleteKeypair";
		logger.entering(CLASS_NAME, METHOD_NAME, name);
		// Deleted as the current user in the current or default tenant.
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response keypairResponse = computeService.deleteKeypair(name);
		
		if (isAuthTokenExpired(keypairResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			// try again
			keypairResponse = computeService.deleteKeypair(name);
		}
		
		if (!keypairResponse.isSuccessful()) {
			// Reported under deleteKeypair.
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, keypairResponse);
		}
		logger.exiting(CLASS_NAME, METHOD_NAME, name);
	}

    @Override
    public Response updatePortByDeviceId(final String portId, final String deviceId)
        throws OpenStackClientException, ConnectionFailureException {
        // Used only as the method name in an error report; this method writes no trace records.
        String METHOD_NAME = "updatePortByDeviceId";

        // The factory builds a body that sets only the port's device id.
        UpdatePortDeviceIdRequestFactory factory = new UpdatePortDeviceIdRequestFactory(deviceId);
        Request request = factory.createJSONRequest();
        // Updated as the current user in the current or default tenant.
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
        Response portUpdateResponse = networkService.updatePort(portId, request);
        if(isAuthTokenExpired(portUpdateResponse)) {
            access = accessManager.refreshAccess(access);
            networkService.updateAccesInfo(access);
            portUpdateResponse = networkService.updatePort(portId, request);
        }

        if(!portUpdateResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, portUpdateResponse);
        }

        // The raw response is returned to the caller instead of a parsed port.
        return portUpdateResponse;
    }

	@Override
	public void restorePortByCache(Port port) throws OpenStackClientException, ConnectionFailureException {
		// First tries to set the cached port's device id on the existing port id.
		UpdatePortDeviceIdRequestFactory updatePortFactory = new UpdatePortDeviceIdRequestFactory(port.getDeviceId());
		Request updatePortRequest = updatePortFactory.createJSONRequest();
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		// The update targets the id of the cached port.
		Response portUpdateResponse = networkService.updatePort(port.getId(), updatePortRequest);
		if(isAuthTokenExpired(portUpdateResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			portUpdateResponse = networkService.updatePort(port.getId(), updatePortRequest);
		}
		// If the port can't be updated, recreate it from the cached data
		if(!portUpdateResponse.isSuccessful()) {
			// Any failed update, not only a not-found one, leads to creating a new port from the
			// cached data.
			CreatePortRequestFactory createPortFactory = new CreatePortRequestFactory(port);
			Request createPortRequest = createPortFactory.createJSONRequest();
			// The creation reuses the handler and access from the update step.
			Response createPortResponse = networkService.createPort(createPortRequest);
			if(isAuthTokenExpired(createPortResponse)) {
				access = accessManager.refreshAccess(access);
				networkService.updateAccesInfo(access);
				createPortResponse = networkService.createPort(createPortRequest);
			}
			if(!createPortResponse.isSuccessful()) {
				// Only a failed creation is reported; the created port is not returned.
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "restorePortByCache", createPortResponse);
			}
		}
	}

	@Override
	public List<Port> getPortsByServerUuid(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
		/*
		 * TODO: check and decide if a syntax check on the serverUuid should be performed to reject the request 
		 * if the uuid doesn't conform to the standard format
		 */
		List<Port> cachedPorts = clientCache.getCachedPortsForInstance(serverUuid);
		// An empty cached list counts as a miss, so a server with no cached ports is queried live.
		if((cachedPorts != null) && (cachedPorts.size() > 0)) {
			return cachedPorts;
		}
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		// Ports are filtered by device id, which is the server uuid.
		Response portsResponse = networkService.getPortsByDeviceId(serverUuid);
		if(isAuthTokenExpired(portsResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			portsResponse = networkService.getPortsByDeviceId(serverUuid);
		}
		if(!portsResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getPortsByServerUuid", portsResponse);
		}
		PortsParser portsParser = new PortsParser(portsResponse);
		Ports ports = portsParser.parse();
		// The result is returned as a plain list of the parsed ports.
		return ports.getPorts();
	}

	@Override
	public List<Port> getPortsByNetworkId(String networkId) throws OpenStackClientException, ConnectionFailureException {
		List<Port> cachedPorts = clientCache.getCachedPortsForNetwork(networkId);
		// An empty cached list counts as a miss, as in getPortsByServerUuid.
		if((cachedPorts != null) && (cachedPorts.size() > 0)) {
			return cachedPorts;
		}
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		// Ports are filtered by network id.
		Response portsResponse = networkService.getPortsByNetworkId(networkId);
		if(isAuthTokenExpired(portsResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			portsResponse = networkService.getPortsByNetworkId(networkId);
		}
		if(!portsResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getPortsByNetworkId", portsResponse);
		}
		PortsParser portsParser = new PortsParser(portsResponse);
		Ports ports = portsParser.parse();
		// The result is returned as a plain list of the parsed ports.
		return ports.getPorts();
	}

	@Override
	public HypervisorStats getHypervisorStats() throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getHypervisorStats");
		// Stats are not cached, and they are read as the current user.
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response hyperStatsResponse = computeService.getHypervisorStats();
		if(isAuthTokenExpired(hyperStatsResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			hyperStatsResponse = computeService.getHypervisorStats();
		}
		if(!hyperStatsResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getHypervisorStats", hyperStatsResponse);
		}
		// Parsed after the success check.
		HypervisorStats hyperStats = new HypervisorStatsParser(hyperStatsResponse).parse();
		logger.exiting(CLASS_NAME, "getHypervisorStats", hyperStats);
		return hyperStats;
	}

	@Override
	public Hypervisors getHypervisors() throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getHypervisors");
		// A null result means the hypervisor cache was cleared after a failed collector pass.
		Hypervisors hypervisors = clientCache.getCachedHypervisors();
		if(hypervisors != null) {
			logger.exiting(CLASS_NAME, "getHypervisors", "Returning hypervisors from the cache.");
			return hypervisors;
		}
		// A live fetch; its result is not written back to the cache here.
		hypervisors = getLatestHypervisors();
		logger.exiting(CLASS_NAME, "getHypervisors", (hypervisors != null) ? hypervisors.getHypervisors().size() : null);
		return hypervisors;
	}

	private Hypervisors getLatestHypervisors() throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getLatestHypervisors");
		// Hypervisors are listed as the system user in the default tenant; the constructor and
		// NovaCacheCollector both use this method.
		Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response hypervisorsDetailResponse = computeService.getHypervisorsDetail();
		if(isAuthTokenExpired(hypervisorsDetailResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			hypervisorsDetailResponse = computeService.getHypervisorsDetail();
		}
		if(!hypervisorsDetailResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getLatestHypervisors", hypervisorsDetailResponse);
		}
		// Parsed after the success check.
		Hypervisors hypervisors = new HypervisorsParser(hypervisorsDetailResponse).parse();
		logger.exiting(CLASS_NAME, "getLatestHypervisors", hypervisors.getHypervisors().size());
		return hypervisors;
	}

	@Override
	public Hypervisor getHypervisor(String hypervisorId) throws OpenStackClientException, ConnectionFailureException {
		// Trace and error records use the name getAllHypervisor.
		logger.entering(CLASS_NAME, "getAllHypervisor", hypervisorId);
		Assertions.assertNotNull(String.class, "hypervisorId", hypervisorId);
		// Read as the system user in the default tenant.
		Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response hypervisorResponse = computeService.getHypervisor(hypervisorId);
		if(isAuthTokenExpired(hypervisorResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			hypervisorResponse = computeService.getHypervisor(hypervisorId);
		}
		Hypervisor hypervisor = null;
		// A not-found response yields null instead of an error
		if(!hypervisorResponse.isSuccessful() && !hypervisorResponse.isNotFound()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getAllHypervisor", hypervisorResponse);
		}
		if(!hypervisorResponse.isNotFound()) {
			// Parsed only when the hypervisor exists, so a missing one yields null.
			hypervisor = new HypervisorParser(hypervisorResponse).parse();
		}
		logger.exiting(CLASS_NAME, "getAllHypervisor", hypervisor);
		return hypervisor;
	}

	@Override
	public HypervisorServers getHypervisorServers(String hostName) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getHypervisorServers", hostName);
		Assertions.assertNotNull(String.class, "hostName", hostName);
		// Read as the system user in the default tenant.
		Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response hyperServersResponse = computeService.getHypervisorServers(hostName);
		if(isAuthTokenExpired(hyperServersResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			hyperServersResponse = computeService.getHypervisorServers(hostName);
		}
		// A not-found response yields null instead of an error
		if(!hyperServersResponse.isSuccessful() && !hyperServersResponse.isNotFound()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getHypervisorServers", hyperServersResponse);
		}
		HypervisorServers hyperServers = null;
		if(!hyperServersResponse.isNotFound()) {
			// Parsed only when the host exists, so a missing one yields null.
			hyperServers = new HypervisorServersParser(hyperServersResponse).parse();
		}
		logger.exiting(CLASS_NAME, "getHypervisorServers", hyperServers);
		return hyperServers;
	}

	@Override
	public void updateNetwork(Network network) throws OpenStackClientException {
		String METHOD_NAME = "updateNetwork";
		// A null network is rejected before its id is read, which is why the entering trace comes
		// after this check.
		if(network == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME, MESSAGES.getString("log.severe.network.is.null"));
		}

		String networkId = network.getId();
		logger.entering(CLASS_NAME, METHOD_NAME, networkId);
		// The id must be non-empty.
		if(!isValidString(networkId)) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME, MESSAGES.getString("log.severe.network.id.is.null"));
		}
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		// Only a non-empty name triggers an update; otherwise the method returns without a
		// request.
		if(isValidString(network.getName())) {
			// The factory builds the update body from the network.
			Request request = new UpdateNetworkRequestFactory(network).createJSONRequest();
			Response updateNetworksRes = networkService.updateNetwork(networkId, request);
			if(isAuthTokenExpired(updateNetworksRes)) {
				access = accessManager.refreshAccess(access);
				networkService.updateAccesInfo(access);
				updateNetworksRes = networkService.updateNetwork(networkId, request);
			}
			if(!updateNetworksRes.isSuccessful()) {
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, updateNetworksRes);
			}
		}
		logger.exiting(CLASS_NAME, METHOD_NAME);

	}

	@Override
	public void updateSubnet(Subnet originSubnet, Subnet targetSubnet) throws OpenStackClientException {
		String METHOD_NAME = "updateSubnet";
		// Both subnets are required because the factory uses both.
		if(targetSubnet == null || originSubnet == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME, MESSAGES.getString("log.severe.subnet.is.null"));
		}
		// The update targets the id of the target subnet.
		String subnetId = targetSubnet.getId();
		if(!isValidString(subnetId)) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME, MESSAGES.getString("log.severe.network.id.is.null"));
		}
		logger.entering(CLASS_NAME, METHOD_NAME, subnetId);
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		// The factory receives the original and the target subnet, so the body can be built from
		// both.
		Request request = new UpdateSubnetRequestFactory(originSubnet, targetSubnet).createJSONRequest();
		// Updated as the current user in the current or default tenant.
		Response updateSubnetRes = networkService.updateSubnet(subnetId, request);
		if(isAuthTokenExpired(updateSubnetRes)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			updateSubnetRes = networkService.updateSubnet(subnetId, request);
		}
		if(!updateSubnetRes.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, updateSubnetRes);
		}
		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void deleteNetwork(String networkId) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "deleteNetwork", networkId);
		// A null or empty id is rejected.
		if(networkId == null || networkId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "deleteNetwork", MESSAGES.getString("log.severe.network.id.is.null"));
		}
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		// Deleted as the current user in the current or default tenant; the neutron cache is not
		// updated here.
		Response response = networkService.deleteNetwork(networkId);
		if(isAuthTokenExpired(response)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			response = networkService.deleteNetwork(networkId);
		}
		if(!response.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "deleteNetwork", response);
		}

		logger.exiting(CLASS_NAME, "deleteNetwork");
	}

	@Override
	public void deleteSubnet(String subnetId) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "deleteSubnet", subnetId);
		// A null or empty id is rejected.
		if(subnetId == null || subnetId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "deleteSubnet", MESSAGES.getString("log.severe.subnet.is.null"));
		}
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		// Deleted as the current user in the current or default tenant; the neutron cache is not
		// updated here.
		Response response = networkService.deleteSubnet(subnetId);
		if(isAuthTokenExpired(response)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			response = networkService.deleteSubnet(subnetId);
		}
		if(!response.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "deleteSubnet", response);
		}

		logger.exiting(CLASS_NAME, "deleteSubnet");
	}

	@Override
	public void deletePort(String portId) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "deletePort", portId);
		// A null or empty id is rejected.
		if(portId == null || portId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "deletePort", MESSAGES.getString("log.severe.port.is.null"));
		}
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		// Deleted as the current user in the current or default tenant; the neutron cache is not
		// updated here.
		Response response = networkService.deletePort(portId);
		if(isAuthTokenExpired(response)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			response = networkService.deletePort(portId);
		}
		if(!response.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "deletePort", response);
		}
		logger.exiting(CLASS_NAME, "deletePort");
	}

	@Override
	public Subnets getSubnets(String networkId) throws OpenStackClientException, ConnectionFailureException {
		String METHOD_NAME = "getSubnets";

		logger.entering(CLASS_NAME, METHOD_NAME, networkId);

		// A null or empty network id is rejected.
		if(!isValidString(networkId)) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME, MESSAGES.getString("log.severe.network.id.is.null"));
		}

		// Cached subnets for the network are returned without an exiting trace.
		Subnets cachedSubnets = clientCache.getCachedSubnetsForNetwork(networkId);
		if(cachedSubnets != null) {
			return cachedSubnets;
		}

		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		// Uncached, subnets are read filtered by network id.
		Response subnetsRes = networkService.getSubnetsByNetworkId(networkId);
		if(isAuthTokenExpired(subnetsRes)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			subnetsRes = networkService.getSubnetsByNetworkId(networkId);
		}
		if(!subnetsRes.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, subnetsRes);
		}
		SubnetsParser subnetsParser = new SubnetsParser(subnetsRes);
		// Parsed after the success check.
		return subnetsParser.parse();
	}

	@Override
	public Subnet getSubnet(String subnetId) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getSubnet");
		Response subnetResponse = null;

		// A cached subnet is returned without a request; the id is not null-checked first.
		Subnet cachedSubnet = clientCache.getCachedSubnet(subnetId);
		if(cachedSubnet != null) {
			logger.exiting(CLASS_NAME, "getSubnet", "Returning subnet from the cache: " + cachedSubnet);
			return cachedSubnet;
		}

		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		// Uncached, the subnet is read as the current user in the current or default tenant.
		subnetResponse = networkService.getSubnet(subnetId);
		if(isAuthTokenExpired(subnetResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			subnetResponse = networkService.getSubnet(subnetId);
		}
		if(!subnetResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getSubnet", subnetResponse);
		}
		// Parsed after the success check.
		Subnet subnet = (new SubnetParser(subnetResponse)).parse();
		// The raw response is attached to the returned subnet.
		subnet.setResponse(subnetResponse);
		logger.exiting(CLASS_NAME, "getSubnet", subnet.getId());
		return subnet;
	}

	/**
	 * True only for a non-null, non-empty string; whitespace such as " " counts as valid.
	 */
	private boolean isValidString(String inputStr) {
		if(inputStr == null || inputStr.isEmpty())
			return false;
		return true;
	}

	@Override
	public AvailabilityZones getAvailabilityZones() throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getAvailabilityZones");

		// Zones are read in detail as the current user in the current or default tenant.
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response availabilityZonesResponse = computeService.getAvailabilityZonesDetail();
		if(isAuthTokenExpired(availabilityZonesResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			availabilityZonesResponse = computeService.getAvailabilityZonesDetail();
		}
		if(!availabilityZonesResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getAvailabilityZones", availabilityZonesResponse);
		}
		// Parsed after the success check, with the response attached.
		AvailabilityZones availabilityZones = new AvailabilityZonesParser(availabilityZonesResponse).parse();
		availabilityZones.setResponse(availabilityZonesResponse);
		logger.exiting(CLASS_NAME, "getAvailabilityZones", availabilityZones);

		return availabilityZones;
	}

  @Override
  public ConsoleLog getConsoleLog(String serverId) throws OpenStackClientException, ConnectionFailureException
  {
    logger.entering(CLASS_NAME, "getConsoleLog", serverId);

    // Get an access and the compute service instance
    Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
    OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
    // The server is fetched first, possibly from the cache, because its hypervisor type decides
    // how a failed log request is handled.
    Server server = getServer(serverId);
    // Call the compute service to get the console log.
    Response logResponse = computeService.getServerLog(serverId);

    // Check if the request failed because the token expired
    if (isAuthTokenExpired(logResponse))
    {
      // Renew the access and retry the request. If the request fails
      // again for any reason, manage the exception
      access = accessManager.refreshAccess(access);
      computeService.updateAccesInfo(access);
      // The retried request uses the handler whose access was just updated.
      logResponse = computeService.getServerLog(serverId);
    }
    // Now parse the response in an ConsoleLog object
    ConsoleLog serverLog = new ConsoleLogParser(logResponse).parse();
    // On failure, PowerVM and z/VM servers get an empty log; others raise the error
    if (!logResponse.isSuccessful())
    {
      if (Hypervisor.HypervisorType.POWERVM.equals(server.getHypervisorType()) ||
          Hypervisor.HypervisorType.ZVM.equals(server.getHypervisorType()))
      {
        // These hypervisor types get an empty log, not an error, when the request fails.
        serverLog.setLogData("");
      }
      else
      {
        // Other hypervisor types report the failed request.
        OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getConsoleLog", logResponse);
      }
    }
    logger.exiting(CLASS_NAME, "getConsoleLog", serverLog);
    // The log object is parsed from the response even when the request failed.
    return serverLog;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CinderVolumes getCinderVolumes() throws OpenStackClientException,
      ConnectionFailureException
  {
    logger.entering(CLASS_NAME, "getCinderVolumes(tenantId)");

    // The tenant is the last segment of the thread's project cloud id, split on the UID separator,
    // as in getVolumeSnapshots.
    Project project = CFSContext.getThreadContext().getProject();
    String[] splitId = project.getCloudId().split(UIDUtil.getUidSeparator());
    String tenantId = splitId[splitId.length - 1];
    Access access = null;
    // Listed as the system user scoped to that tenant.
    access = accessManager.getSystemUserTenantScopedAccess(tenantId);
    OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);
    Response volumesResponse = volumeService.getCinderVolumes();
    // Check if the request failed because the token expired
    if (isAuthTokenExpired(volumesResponse))
    {
      // Renew the access and retry the request. If the request fails again
      // for any reason, manage the exception
      access = accessManager.refreshAccess(access);
      volumeService.updateAccesInfo(access);
      volumesResponse = volumeService.getCinderVolumes();
    }
    // The success check comes before parsing.
    if (!volumesResponse.isSuccessful())
    {
      OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
          "getCinderVolumes(tenantId)", volumesResponse);
    }
    OpenStackVolumeServiceByHttp.CinderAPIVersion ver = volumeService.getCinderAPIVersion();
    // Parsed with the handler's Cinder API version.
    CinderVolumes volumes = new CinderVolumesParser(volumesResponse, ver).parse();

    if (volumes != null)
    {
      // Each volume is replaced by a detailed lookup, so N volumes cost N+1 requests.
      List<CinderVolume> newVolList = new ArrayList<CinderVolume>();
      for (CinderVolume volume : volumes.getVolumes())
      {
        // The lookup uses its own system-user access for the current or default tenant, not the
        // project tenant used for the listing.
        volume = getCinderVolumeById(volume.getId());
        newVolList.add(volume);
      }
      volumes.setVolumes(newVolList);
    }
		logger.exiting(CLASS_NAME, "getCinderVolumes(tenantId)", volumes != null ? volumes.getVolumes().size() : null);
    return volumes;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CinderVolume getCinderVolumeById(String volumeId)
      throws OpenStackClientException, ConnectionFailureException
  {
    logger.entering(CLASS_NAME, "getCinderVolumeById");
    // The system user in the current or default tenant, the access used for every per-volume
    // lookup of the listing methods.
    Access access = accessManager.getSystemUserCurrentOrDefaultTenantScopedAccess();
    OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);
    Response volumeResponse = volumeService.getCinderVolumeById(volumeId);
    // Check if the request failed because the token expired
    if (isAuthTokenExpired(volumeResponse))
    {
      // Renew the access and retry the request. If the request fails again
      // for any reason, manage the exception
      access = accessManager.refreshAccess(access);
      volumeService.updateAccesInfo(access);
      volumeResponse = volumeService.getCinderVolumeById(volumeId);
    }
    // The success check comes before parsing.
    if (!volumeResponse.isSuccessful())
    {
      OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
          "getCinderVolumeById", volumeResponse);
    }
    OpenStackVolumeServiceByHttp.CinderAPIVersion ver = volumeService.getCinderAPIVersion();
    // Parsed with the handler's Cinder API version.
    CinderVolume volume = new CinderVolumeParser(volumeResponse, ver).parse();
    logger.exiting(CLASS_NAME, "getCinderVolumeById", volume);
    return volume;
  }

  @Override
  public void updateCinderVolume(CinderVolume volume)
      throws OpenStackClientException, ConnectionFailureException
  {
    logger.entering(CLASS_NAME, "updateCinderVolume");
    // The volume, its id and its name are required.
    Assertions.assertNotNull(CinderVolume.class, "volume", volume);
    Assertions.assertNotNull(String.class, "volumeId", volume.getId());
    Assertions.assertNotNull(String.class, "volumeName", volume.getName());

    Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
    OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);

    // The request body depends on the handler's Cinder API version.
    Request request = new UpdateCinderVolumeRequestFactory(volume,
        volumeService.getCinderAPIVersion()).createJSONRequest();

    // Updated as the current user in the current or default tenant.
    Response volumesResponse = volumeService.updateCinderVolume(volume, request);

    // Check if the request failed because the token expired
    if (isAuthTokenExpired(volumesResponse))
    {
      // Renew the access and retry the request. If the request fails again
      // for any reason, manage the exception
      access = accessManager.refreshAccess(access);
      volumeService.updateAccesInfo(access);
      volumesResponse = volumeService.updateCinderVolume(volume, request);
    }

    if (!volumesResponse.isSuccessful())
    {
      // Reported under updateCinderVolume; the volume cache is not updated here.
      OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "updateCinderVolume", volumesResponse);
    }
    logger.exiting(CLASS_NAME, "updateCinderVolume");
  }

  @Override
  public String createCinderVolume(CinderVolume volume, String tenantId)
      throws OpenStackClientException, ConnectionFailureException
  {
    logger.entering(CLASS_NAME, "createCinderVolume");
    
    String uuid = null;
    // The volume is created as the current user scoped to the given tenant.
    Access access = accessManager.getCurrentUserTenantScopedAccess(tenantId);
    OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);
    // The version is read once and used for both the request body and the parser.
    OpenStackVolumeServiceByHttp.CinderAPIVersion ver = volumeService.getCinderAPIVersion();

    Request request = new CreateCinderVolumeRequestFactory(volume, ver).createJSONRequest();

    Response volumeResponse = volumeService.createCinderVolume(volume, request);
    // Check if the request failed because the token expired
    if (isAuthTokenExpired(volumeResponse))
    {
      // Renew the access and retry the request. If the request fails again
      // for any reason, manage the exception
      access = accessManager.refreshAccess(access);
      volumeService.updateAccesInfo(access);
      volumeResponse = volumeService.createCinderVolume(volume, request);
    }

    if (!volumeResponse.isSuccessful())
    {
      OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "createCinderVolume", volumeResponse);
    }

    // Only the id of the parsed volume is returned.
    CinderVolume retVolume = new CinderVolumeParser(volumeResponse, ver).parse();
    uuid = retVolume.getId();
    logger.exiting(CLASS_NAME, "createCinderVolume");
    return uuid;
  }
  
  @Override
  public void deleteCinderVolumeById(String volumeId)
      throws OpenStackClientException, ConnectionFailureException
  {
    logger.entering(CLASS_NAME, "deleteCinderVolumeById", volumeId);
    
    // The volume id is required.
    Assertions.assertNotNull(String.class, "volumeId", volumeId);
    
    Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
    OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);
    // Deleted as the current user in the current or default tenant.
    Response volumeResponse = volumeService.deleteCinderVolumeById(volumeId);
    // Check if the request failed because the token expired
    if (isAuthTokenExpired(volumeResponse))
    {
      // Renew the access and retry the request. If the request fails again
      // for any reason, manage the exception
      access = accessManager.refreshAccess(access);
      volumeService.updateAccesInfo(access);
      volumeResponse = volumeService.deleteCinderVolumeById(volumeId);
    }

    if (!volumeResponse.isSuccessful())
    {
      OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "deleteCinderVolumeById", volumeResponse);
    }
    logger.exiting(CLASS_NAME, "deleteCinderVolumeById", volumeId);
  }

  @Override
  public Tenant getTenant(String tenantName, String domainId) throws OpenStackClientException, ConnectionFailureException
  {
    // Two entering records are written, one per argument.
    logger.entering(CLASS_NAME, "getTenant", tenantName);
    logger.entering(CLASS_NAME, "getTenant", domainId);
    
    // Both the name and the domain id are required.
    Assertions.assertNotNull(String.class, "tenantName", tenantName);
    Assertions.assertNotNull(String.class, "domainId", domainId);
    // Tenant lookup by name needs the system user's domain-scoped access.
    Access access = accessManager.getSystemUserDefaultDomainScopedAccess();
    OpenStackAdministratorIdentityServiceByHttp keystone = services.getAdministratorIdentityService(access);
    // Without an identity V3 handler the method returns null and sends no request.
    if (!(keystone instanceof OpenStackIdentityV3ServiceByHttp))
    {
      return null;
    }
    OpenStackIdentityV3ServiceByHttp keystoneV3 = (OpenStackIdentityV3ServiceByHttp)keystone;

    // The lookup filters by name and domain.
    Response response = keystoneV3.getTenant(tenantName, domainId);
    // Check if the request failed because the token expired
    if (isAuthTokenExpired(response))
    {
      // Renew the access and retry the request. If the request fails again
      // for any reason, manage the exception
      access = accessManager.refreshAccess(access);
      keystoneV3.updateAccesInfo(access);
      response = keystoneV3.getTenant(tenantName, domainId);
    }

    Tenants tenants = null;
    if (!response.isSuccessful())
    {
      OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
          "getTenant", response);
    }
    // Parsed after the success check.
    tenants = new TenantsParser(response).parse();
    logger.exiting(CLASS_NAME, "getTenant", tenants);
    // An empty result gives null; otherwise the first matching tenant is returned.
    if (tenants.getTenants() == null || tenants.getTenants().size() == 0)
      return null;
    return tenants.getTenants().get(0);
  }

  @Override
  public void attachVirtualServerVolume(String serverId, CinderVolume volume)
      throws OpenStackClientException, ConnectionFailureException
  {
    logger.entering(CLASS_NAME, "attachVirtualServerVolume");

    Assertions.assertNotNull(String.class, "serverId", serverId);
    Assertions.assertNotNull(CinderVolume.class, "volume", volume);
    // At least one attachment is required.
    Assertions.assertPositiveNumber("attachments", volume.getAttachments().size());
    for (CinderVolume.Attachment attachment : volume.getAttachments())
    {
      // Each attachment is sent as its own request in list order, so a failure stops the loop
      // after the earlier ones were attached.
      attachVirtualServerVolume(serverId, attachment.getVolumeId(), attachment.getDeviceName());
    }
    logger.exiting(CLASS_NAME, "attachVirtualServerVolume");
  }

  public void attachVirtualServerVolume(String serverId, String attachmentId, String deviceName)
      throws OpenStackClientException, ConnectionFailureException
  {
    logger.entering(CLASS_NAME, "attachVirtualServerVolume");

    // Server id, volume id and device name are all required.
    Assertions.assertNotNull(String.class, "serverId", serverId);
    Assertions.assertNotNull(String.class, "attachmentId", attachmentId);
    Assertions.assertNotNull(String.class, "deviceName", deviceName);

    Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
    OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
    // The factory builds the attach body from the volume id and device name.
    AttachCinderVolumeRequestFactory factory = new AttachCinderVolumeRequestFactory(attachmentId, deviceName);
    Request request = factory.createJSONRequest();
    // The attach goes through the compute service as the current user in the current or default
    // tenant.
    Response computeResponse = computeService.attachVirtualServerVolume(serverId, request);
    // Check if the request failed because the token expired
    if (isAuthTokenExpired(computeResponse))
    {
      // Renew the access and retry the request. If the request fails again
      // for any reason, manage the exception
      access = accessManager.refreshAccess(access);
      computeService.updateAccesInfo(access);
      computeResponse = computeService.attachVirtualServerVolume(serverId, request);
    }

    if (!computeResponse.isSuccessful())
    {
      OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
          "attachVirtualServerVolume", computeResponse);
    }
    logger.exiting(CLASS_NAME, "attachVirtualServerVolume");
  }

  @Override
  public void detachVirtualServerVolume(String serverId, String volume_attachmentId)
      throws OpenStackClientException, ConnectionFailureException
  {
    logger.entering(CLASS_NAME, "detachVirtualServerVolume");

    // The server id and the attachment id are required.
    Assertions.assertNotNull(String.class, "serverId", serverId);
    Assertions.assertNotNull(String.class, "volume_attachmentId", volume_attachmentId);

    Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
    OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
    // The detach goes through the compute service with the attachment id in the request.
    Response computeResponse = computeService.detachVirtualServerVolume(serverId, volume_attachmentId);
    // Check if the request failed because the token expired
    if (isAuthTokenExpired(computeResponse))
    {
      // Renew the access and retry the request. If the request fails again
      // for any reason, manage the exception
      access = accessManager.refreshAccess(access);
      computeService.updateAccesInfo(access);
      computeResponse = computeService.detachVirtualServerVolume(serverId, volume_attachmentId);
    }

    if (!computeResponse.isSuccessful())
    {
      OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
          "detachVirtualServerVolume", computeResponse);
    }
    logger.exiting(CLASS_NAME, "detachVirtualServerVolume");
  }    

  @Override
  public Set<String> getFailedImagesInProgress()
  {
		logger.entering(CLASS_NAME, "getFailedImagesInProgress");

    Set<String> failedImages = new HashSet<String>();
    // Only images the cache reports as expired while in progress are checked.
    Set<String> expiredImages = clientCache.getExpiredImagesInProgress();
    for (String imageId : expiredImages)
    {
      try
      {
        // getImage may return a cached image, so the status checked may be the cached one.
        Image image = getImage(imageId);
        // ERROR, KILLED and DELETED count as failed; any other status leaves the image in
        // progress.
        if (Image.ImageStatus.ERROR.equals(image.getStatus()) ||
            Image.ImageStatus.KILLED.equals(image.getStatus()) ||
            Image.ImageStatus.DELETED.equals(image.getStatus()))
        {
          failedImages.add(imageId);
        }
      }
      catch (Exception e)
      {
        // A lookup failure is logged and the image is not counted as failed.
        logger.warning("Error getting image for the reason: " + e.getMessage());
      }
    }

    // Remove the expired images that failed from the images in progress
    clientCache.deleteImagesInProgress(failedImages);

    // The failed images were removed from the in-progress set just before and are also returned to
    // the caller.
    logger.exiting(CLASS_NAME, "getFailedImagesInProgress", failedImages);
    return failedImages;
  }

  @Override
  public String getEndpoints(String cloudId) throws OpenStackClientException, ConnectionFailureException
  {
    logger.entering(CLASS_NAME, "getEndpoints");

    // A null or empty cloud id is rejected; the value is not used otherwise.
    if (cloudId == null || cloudId.isEmpty())
    {
      OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
          "getEndpoints", MESSAGES.getString("error.operation.not.support"));
    }
    
    Response response = null;
    // Endpoints are listed with the system user's domain-scoped access.
    Access access = accessManager.getSystemUserDefaultDomainScopedAccess();
    // The identity handler comes from the gateway client's services, not from the services field.
    OpenStackAdministratorIdentityServiceByHttp keystone = iaasGatewayClient.getOpenStackServices().
        getAdministratorIdentityService(access);
    
    // Get the Keystone service
    if (keystone instanceof OpenStackIdentityV3ServiceByHttp)
    {
      OpenStackIdentityV3ServiceByHttp keystoneV3 = (OpenStackIdentityV3ServiceByHttp)keystone;
      // The token id from the access is passed with the request.
      response = keystoneV3.getEndpoints(access.getToken().getId());
      // Check if the request failed because the token expired
      if (isAuthTokenExpired(response))
      {
        // Renew the access and retry the request. If the request fails again
        // for any reason, manage the exception
        access = accessManager.refreshAccess(access);
        keystoneV3.updateAccesInfo(access);
        // The retry sends the new token id after the handler was updated.
        response = keystoneV3.getEndpoints(access.getToken().getId());
      }
    }
    else
    {
      response = keystone.getEndpoints(access.getToken().getId());
      // Check if the request failed because the token expired
      if (isAuthTokenExpired(response))
      {
        // Renew the access and retry the request. If the request fails again
        // for any reason, manage the exception
        access = accessManager.refreshAccess(access);
        // For a non-V3 handler the retry passes the new token id, but the handler's own access
        // info is not updated.
        response = keystone.getEndpoints(access.getToken().getId());
      }
    }

    if (!response.isSuccessful())
    {
      OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getEndpoints", response);
    }

    logger.exiting(CLASS_NAME, "getEndpoints");
    // The response body is returned as a string.
    return response.getEntity();
  }
  
  @Override
  public String getServices(String cloudId) throws OpenStackClientException, ConnectionFailureException
  {
    logger.entering(CLASS_NAME, "getServices");

    // A null or empty cloud id is rejected; the value is not used otherwise.
    if (cloudId == null || cloudId.isEmpty())
    {
      OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
          "getServices", MESSAGES.getString("error.operation.not.support"));
    }
    
    Response response = null;
    // Services are listed with the system user's domain-scoped access.
    Access access = accessManager.getSystemUserDefaultDomainScopedAccess();
    OpenStackAdministratorIdentityServiceByHttp keystone = iaasGatewayClient.getOpenStackServices().
        getAdministratorIdentityService(access);
    
    // Get the Keystone service
    if (keystone instanceof OpenStackIdentityV3ServiceByHttp)
    {
      OpenStackIdentityV3ServiceByHttp keystoneV3 = (OpenStackIdentityV3ServiceByHttp)keystone;
      response = keystoneV3.getServices();
      // Check if the request failed because the token expired
      if (isAuthTokenExpired(response))
      {
        // Renew the access and retry the request. If the request fails again
        // for any reason, manage the exception
        access = accessManager.refreshAccess(access);
        keystoneV3.updateAccesInfo(access);
        response = keystoneV3.getServices();
      }
    }
    else
    {
      // Without an identity V3 handler the method returns null and sends no request.
      return null;
    }

    if (!response.isSuccessful())
    {
      OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getServices", response);
    }

    logger.exiting(CLASS_NAME, "getServices");
    // The response body is returned as a string.
    return response.getEntity();
  }
  
  /**
   * Reads the tenant id from a path whose version segment is v1 or v2, e.g. "/v2/t1/servers"
   * splits to ["", "v2", "t1", "servers"] and gives "t1", while "/nova/v2/t1/x" gives "t1" from
   * the next position.
   */
  private String getTenantIdFromUri(String resourceURI)
  {
    String[] pathSegments;
    if (resourceURI != null)
    {
      pathSegments = resourceURI.split("/");
      if (pathSegments != null && pathSegments.length >= 3 &&
          (pathSegments[1].equals("v1")|| pathSegments[1].equals("v2")))
      {
        // Version in the second segment: the tenant follows it.
        return pathSegments[2];
      }
      else if (pathSegments != null && pathSegments.length >= 4 &&
          (pathSegments[2].equals("v1")|| pathSegments[2].equals("v2")))
      {
        // Version in the third segment, as when the path starts with a service prefix: the tenant
        // follows it.
        return pathSegments[3];
      }
    }
    // A null URI or a path that matches neither pattern gives null, which the gateway pass-through
    // methods pass on to the access manager.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String updateLicenseKey(InputStream is) throws OpenStackClientException, ConnectionFailureException
  {
    Response response = null;
    // The license key is sent with the system user's domain-scoped access.
    Access access = accessManager.getSystemUserDefaultDomainScopedAccess();
    OpenStackGatewayServiceByHttp iassgwService = services.getGatewayService(access);
    // The stream is sent as a raw octet-stream body.
    BaseRequest request = new BaseRequest(is, "application/octet-stream");

    // No unauthorized retry or success check is done here.
    response = iassgwService.updateLicenseKey(request);

    // The caller gets only the status code as a string, e.g. a status of 204 becomes "204".
    return String.valueOf(response.getStatus());
  }

  @Override
  public OpenStackVolumeEvent waitForVolumeEvent(long timeout) throws InterruptedException
  {
    // Blocks on the cache's volume event queue for up to the timeout.
    return clientCache.waitForVolumeEvent(timeout);
  }

  @Override
  public OpenStackVolumeEvent waitForVolumeSnapshotEvent(long timeout) throws InterruptedException
  {
    // Blocks on the cache's volume snapshot event queue for up to the timeout.
    return clientCache.waitForVolumeSnapshotEvent(timeout);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void refreshSingleVolume(CinderVolume volume)
  {
    // Updates one cached volume without a request.
    clientCache.refreshCachedSingleVolume(volume);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void refreshSingleVolumeSnapshot(Snapshot snapshot)
  {
    // Updates one cached snapshot without a request.
    clientCache.refreshCachedSingleVolumeSnapshot(snapshot);
  }

  @Override
  public Map<String, CinderVolume.VolumeStatus> getVolumesInProgress()
  {
    // The cache's map of volume id to status for volumes still in progress.
    return clientCache.getVolumesInProgress();
  }

  @Override
  public void deleteVolumesInProgress(Set<String> volumes)
  {
    // Removes the given ids from the cache's in-progress volume tracking.
    clientCache.deleteVolumesInProgress(volumes);
  }

  @Override
  public Map<String, Snapshot.SnapshotStatus> getVolumeSnapshotsInProgress()
  {
    // The cache's map of snapshot id to status for snapshots still in progress.
    return clientCache.getVolumeSnapshotsInProgress();
  }

  @Override
  public void deleteVolumeSnapshotsInProgress(Set<String> snapshots)
  {
    // Removes the given ids from the cache's in-progress snapshot tracking.
    clientCache.deleteVolumeSnapshotsInProgress(snapshots);
  }
}
