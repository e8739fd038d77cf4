package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.openstack.client.IaaSGatewayClient;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.io.parsers.internal.CinderVolumeParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.CinderVolumesParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.ConsoleLogParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.TenantsParser;
import com.ibm.cfs.openstack.client.requests.internal.AttachCinderVolumeRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.CreateCinderVolumeRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.UpdateCinderVolumeRequestFactory;
import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.openstack.client.resources.CinderVolumes;
import com.ibm.cfs.openstack.client.resources.ConsoleLog;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.Image;
import com.ibm.cfs.openstack.client.resources.OpenStackVolumeEvent;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.Snapshot;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.resources.Tenants;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.rest.client.BaseRequest;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Implements the OpenStack client over HTTP.
 */
public class OpenStackClientByHttp implements OpenStackClient
{
  private static final LocalizedMessages MESSAGES = Messages.getInstance();
  private static final Logger logger = Log.getInstance();
  private static final String CLASS_NAME = OpenStackClientByHttp.class.getName();

  /**
   * Every remote call here follows one pattern: get an access, get the service for it, send the
   * request, renew the access and retry exactly once if the token expired, then pass an
   * unsuccessful response to OpenStackClientUtils.processServiceRequestException.
   */
  private AccessManager accessManager;
  private OpenStackServices services;
  private OpenStackClientCache clientCache;
  private IaaSGatewayClient iaasGatewayClient;

  @Override
  public ConsoleLog getConsoleLog(String serverId) throws OpenStackClientException, ConnectionFailureException
  {
    logger.entering(CLASS_NAME, "getConsoleLog", serverId);

    // Get an access and the compute service instance
    Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
    OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
    // The server is fetched before the log request because its hypervisor type decides below
    // whether a failed log response becomes an empty log or an error.
    Server server = getServer(serverId);
    // Call the compute service to get the console log.
    Response logResponse = computeService.getServerLog(serverId);

    // Check if the request failed because the token expired
    if (isAuthTokenExpired(logResponse))
    {
      // Renew the access and retry the request. If the request fails
      // again for any reason, manage the exception
      access = accessManager.refreshAccess(access);
      // The same service instance is pointed at the renewed access so that the single retry
      // carries the new token.
      computeService.updateAccesInfo(access);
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
        serverLog.setLogData("");
      }
      else
      {
        OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getConsoleLog", logResponse);
      }
    }
    logger.exiting(CLASS_NAME, "getConsoleLog", serverLog);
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

    Project project = CFSContext.getThreadContext().getProject();
    String[] splitId = project.getCloudId().split(UIDUtil.getUidSeparator());
    // The tenant id is the last segment of the project's cloud id. String.split treats the
    // separator as a regular expression, and if the separator is absent the whole cloud id is
    // used.
    String tenantId = splitId[splitId.length - 1];
    Access access = null;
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
    if (!volumesResponse.isSuccessful())
    {
      OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
          "getCinderVolumes(tenantId)", volumesResponse);
    }
    // The parser is given the API version the volume service reports, because the response body is
    // read according to that version.
    OpenStackVolumeServiceByHttp.CinderAPIVersion ver = volumeService.getCinderAPIVersion();
    CinderVolumes volumes = new CinderVolumesParser(volumesResponse, ver).parse();

    if (volumes != null)
    {
      List<CinderVolume> newVolList = new ArrayList<CinderVolume>();
      for (CinderVolume volume : volumes.getVolumes())
      {
        // Each listed volume is replaced by a fresh single-volume lookup, so the list costs one
        // extra request per volume, keeps its order, and an exception for any one volume ends the
        // whole listing.
        volume = getCinderVolumeById(volume.getId());
        newVolList.add(volume);
      }
      volumes.setVolumes(newVolList);
    }
		// Only the volume count is logged, or null when the parser returned no volumes.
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
    if (!volumeResponse.isSuccessful())
    {
      OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
          "getCinderVolumeById", volumeResponse);
    }
    OpenStackVolumeServiceByHttp.CinderAPIVersion ver = volumeService.getCinderAPIVersion();
    CinderVolume volume = new CinderVolumeParser(volumeResponse, ver).parse();
    logger.exiting(CLASS_NAME, "getCinderVolumeById", volume);
    return volume;
  }

  @Override
  public void updateCinderVolume(CinderVolume volume)
      throws OpenStackClientException, ConnectionFailureException
  {
    logger.entering(CLASS_NAME, "updateCinderVolume");
    // The volume, its id and its name must all be non-null before any request is sent.
    Assertions.assertNotNull(CinderVolume.class, "volume", volume);
    Assertions.assertNotNull(String.class, "volumeId", volume.getId());
    Assertions.assertNotNull(String.class, "volumeName", volume.getName());

    // Updates run with the current user's access, while the volume reads above use the system
    // user's access.
    Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
    OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);

    // The request is built once and reused unchanged for the retry after token renewal.
    Request request = new UpdateCinderVolumeRequestFactory(volume,
        volumeService.getCinderAPIVersion()).createJSONRequest();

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
    // Creation runs as the current user, scoped to the tenant the caller names rather than the
    // current tenant.
    Access access = accessManager.getCurrentUserTenantScopedAccess(tenantId);
    OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);
    // The version is read once and used both to build the request and to parse the response.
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

    CinderVolume retVolume = new CinderVolumeParser(volumeResponse, ver).parse();
    // The result is the id the service assigned, taken from the parsed create response.
    uuid = retVolume.getId();
    logger.exiting(CLASS_NAME, "createCinderVolume");
    return uuid;
  }
  
  @Override
  public void deleteCinderVolumeById(String volumeId)
      throws OpenStackClientException, ConnectionFailureException
  {
    logger.entering(CLASS_NAME, "deleteCinderVolumeById", volumeId);
    
    Assertions.assertNotNull(String.class, "volumeId", volumeId);
    
    Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
    OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);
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
    logger.entering(CLASS_NAME, "getTenant", tenantName);
    logger.entering(CLASS_NAME, "getTenant", domainId);
    
    Assertions.assertNotNull(String.class, "tenantName", tenantName);
    Assertions.assertNotNull(String.class, "domainId", domainId);
    Access access = accessManager.getSystemUserDefaultDomainScopedAccess();
    OpenStackAdministratorIdentityServiceByHttp keystone = services.getAdministratorIdentityService(access);
    // Tenant lookup by name and domain exists only on Identity v3. With any other identity service
    // this returns null without sending a request.
    if (!(keystone instanceof OpenStackIdentityV3ServiceByHttp))
    {
      return null;
    }
    OpenStackIdentityV3ServiceByHttp keystoneV3 = (OpenStackIdentityV3ServiceByHttp)keystone;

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
    tenants = new TenantsParser(response).parse();
    logger.exiting(CLASS_NAME, "getTenant", tenants);
    // A missing or empty tenant list yields null. When several tenants match, only the first is
    // returned.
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
    // At least one attachment is required. Each attachment is attached with its own request, in
    // list order. A failure that throws stops the remaining ones, and earlier attachments stay
    // attached.
    Assertions.assertPositiveNumber("attachments", volume.getAttachments().size());
    for (CinderVolume.Attachment attachment : volume.getAttachments())
    {
      // The attachment's volume id is passed as the attachmentId of the single-attachment
      // overload.
      attachVirtualServerVolume(serverId, attachment.getVolumeId(), attachment.getDeviceName());
    }
    logger.exiting(CLASS_NAME, "attachVirtualServerVolume");
  }

  public void attachVirtualServerVolume(String serverId, String attachmentId, String deviceName)
      throws OpenStackClientException, ConnectionFailureException
  {
    logger.entering(CLASS_NAME, "attachVirtualServerVolume");

    Assertions.assertNotNull(String.class, "serverId", serverId);
    Assertions.assertNotNull(String.class, "attachmentId", attachmentId);
    Assertions.assertNotNull(String.class, "deviceName", deviceName);

    Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
    OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
    AttachCinderVolumeRequestFactory factory = new AttachCinderVolumeRequestFactory(attachmentId, deviceName);
    Request request = factory.createJSONRequest();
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

    Assertions.assertNotNull(String.class, "serverId", serverId);
    Assertions.assertNotNull(String.class, "volume_attachmentId", volume_attachmentId);

    Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
    OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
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
    // Only images whose in-progress entry has expired are checked against the image service.
    Set<String> expiredImages = clientCache.getExpiredImagesInProgress();
    for (String imageId : expiredImages)
    {
      try
      {
        Image image = getImage(imageId);
        // Only ERROR, KILLED and DELETED count as failed. Expired images in any other state are
        // left in the in-progress cache.
        if (Image.ImageStatus.ERROR.equals(image.getStatus()) ||
            Image.ImageStatus.KILLED.equals(image.getStatus()) ||
            Image.ImageStatus.DELETED.equals(image.getStatus()))
        {
          failedImages.add(imageId);
        }
      }
      catch (Exception e)
      {
        // A lookup failure for one image is logged and skipped so the rest are still checked. That
        // image is not added to the failed set, so it is not removed from the cache here.
        logger.warning("Error getting image for the reason: " + e.getMessage());
      }
    }

    // Remove the expired images that failed from the images in progress
    clientCache.deleteImagesInProgress(failedImages);

    logger.exiting(CLASS_NAME, "getFailedImagesInProgress", failedImages);
    return failedImages;
  }

  @Override
  public String getEndpoints(String cloudId) throws OpenStackClientException, ConnectionFailureException
  {
    logger.entering(CLASS_NAME, "getEndpoints");

    // A null or empty cloud id is rejected. Past this check the cloud id plays no part in the
    // request.
    if (cloudId == null || cloudId.isEmpty())
    {
      OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
          "getEndpoints", MESSAGES.getString("error.operation.not.support"));
    }
    
    Response response = null;
    Access access = accessManager.getSystemUserDefaultDomainScopedAccess();
    // The identity service comes from the IaaS gateway client's services, not from the services
    // field the other calls use.
    OpenStackAdministratorIdentityServiceByHttp keystone = iaasGatewayClient.getOpenStackServices().
        getAdministratorIdentityService(access);
    
    // Get the Keystone service
    if (keystone instanceof OpenStackIdentityV3ServiceByHttp)
    {
      OpenStackIdentityV3ServiceByHttp keystoneV3 = (OpenStackIdentityV3ServiceByHttp)keystone;
      response = keystoneV3.getEndpoints(access.getToken().getId());
      // Check if the request failed because the token expired
      if (isAuthTokenExpired(response))
      {
        // Renew the access and retry the request. If the request fails again
        // for any reason, manage the exception
        access = accessManager.refreshAccess(access);
        keystoneV3.updateAccesInfo(access);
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
        // Here the service object is not updated; the retry carries the renewed token only through
        // the token id passed as the argument.
        response = keystone.getEndpoints(access.getToken().getId());
      }
    }

    if (!response.isSuccessful())
    {
      OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getEndpoints", response);
    }

    logger.exiting(CLASS_NAME, "getEndpoints");
    return response.getEntity();
  }
  
  @Override
  public String getServices(String cloudId) throws OpenStackClientException, ConnectionFailureException
  {
    logger.entering(CLASS_NAME, "getServices");

    if (cloudId == null || cloudId.isEmpty())
    {
      OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
          "getServices", MESSAGES.getString("error.operation.not.support"));
    }
    
    Response response = null;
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
      // Listing services exists only on Identity v3. Otherwise null is returned without sending a
      // request.
      return null;
    }

    if (!response.isSuccessful())
    {
      OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getServices", response);
    }

    logger.exiting(CLASS_NAME, "getServices");
    return response.getEntity();
  }
  
  /**
   * Returns the segment after a "v1" or "v2" path segment at index 1 or 2. For example,
   * "/v2/abc/volumes" splits into "", "v2", "abc", "volumes" and gives "abc". Any other layout or
   * a null URI gives null.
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
        return pathSegments[2];
      }
      else if (pathSegments != null && pathSegments.length >= 4 &&
          (pathSegments[2].equals("v1")|| pathSegments[2].equals("v2")))
      {
        return pathSegments[3];
      }
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String updateLicenseKey(InputStream is) throws OpenStackClientException, ConnectionFailureException
  {
    Response response = null;
    Access access = accessManager.getSystemUserDefaultDomainScopedAccess();
    OpenStackGatewayServiceByHttp iassgwService = services.getGatewayService(access);
    // The stream is sent as a raw octet-stream body.
    BaseRequest request = new BaseRequest(is, "application/octet-stream");

    response = iassgwService.updateLicenseKey(request);

    // The status code is returned as text whatever its value. There is no success check or token
    // renewal on this call.
    return String.valueOf(response.getStatus());
  }

  @Override
  public OpenStackVolumeEvent waitForVolumeEvent(long timeout) throws InterruptedException
  {
    // The blocking wait happens in the cache. InterruptedException propagates to the caller.
    return clientCache.waitForVolumeEvent(timeout);
  }

  @Override
  public OpenStackVolumeEvent waitForVolumeSnapshotEvent(long timeout) throws InterruptedException
  {
    return clientCache.waitForVolumeSnapshotEvent(timeout);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void refreshSingleVolume(CinderVolume volume)
  {
    clientCache.refreshCachedSingleVolume(volume);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void refreshSingleVolumeSnapshot(Snapshot snapshot)
  {
    clientCache.refreshCachedSingleVolumeSnapshot(snapshot);
  }

  @Override
  public Map<String, CinderVolume.VolumeStatus> getVolumesInProgress()
  {
    return clientCache.getVolumesInProgress();
  }

  @Override
  public void deleteVolumesInProgress(Set<String> volumes)
  {
    clientCache.deleteVolumesInProgress(volumes);
  }

  @Override
  public Map<String, Snapshot.SnapshotStatus> getVolumeSnapshotsInProgress()
  {
    return clientCache.getVolumeSnapshotsInProgress();
  }

  @Override
  public void deleteVolumeSnapshotsInProgress(Set<String> snapshots)
  {
    clientCache.deleteVolumeSnapshotsInProgress(snapshots);
  }

}
