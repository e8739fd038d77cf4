package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.openstack.io.internal.ServerToDeploymentConverter;
import com.ibm.cfs.cloud.openstack.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.IaaSGatewayClient;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.io.ParserException;
import com.ibm.cfs.util.nls.LocalizedMessages;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenStackCloud implements Cloud
{

  private final static String CLASS_NAME = OpenStackCloud.class.getName();
  protected final static LocalizedMessages MESSAGES = Messages.getInstance();
  /**
   * Loaded once when the class initialises and shared by all instances and backup threads.
   */
  public final static Properties OPENSTACK_PROPERTIES =
      PropertiesFileManager.getInstance().openStackConfig();

  private static Logger logger = Log.getInstance();

  private OpenStackClient openStackClient;
  private IaaSGatewayClient iaasGatewayClient;

  @Override
  public void detachVirtualServerVolume( String cloudId,
      String serverId,
      String volume_attachmentId )
  {
    logger.entering( CLASS_NAME, "detachVirtualServerVolume", cloudId );
    logger.entering( CLASS_NAME, "detachVirtualServerVolume", serverId );
    try
    {
      openStackClient.detachVirtualServerVolume( serverId, volume_attachmentId );
    }
    catch( OpenStackClientException e )
    {
      // Provider errors become a CloudException carrying both ids. Connection failures become
      // CouldNotConnectToCloudException, so callers can tell an unreachable cloud from a rejected
      // request.
      CloudException ce =
          new CloudException( e, MESSAGES, "exception.error.detach.volume.attachment",
              new Object[]
              {
                  serverId,
                  volume_attachmentId,
                  e.getDetailedMessage( Locale.getDefault() )
              } );
      logger.throwing( CLASS_NAME, "detachVirtualServerVolume", ce );
      throw ce;
    }
    catch( ConnectionFailureException e )
    {
      CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
      logger.throwing( CLASS_NAME, "detachVirtualServerVolume", ce );
      throw ce;
    }
    logger.exiting( CLASS_NAME, "detachVirtualServerVolume" );
  }

  /*
   * Reads a property, falling back to the default value when it is missing or blank.
   */
  private static final String getConfigSetting( Properties properties, String propertyName,
      String defaultValue )
  {
    // A missing property and a value of only whitespace both yield defaultValue. A value of " 50 "
    // yields "50".
    String limitString = properties.getProperty( propertyName, String.valueOf( defaultValue ) ).trim();
    String limit = defaultValue;
    if( !limitString.equals( "" ) )
    {
      limit = limitString;
    }
    return limit;
  }

  /*
   * Gets the virtual server with the given id without reading it from the cache.
   */
  private VirtualServer getVirtualServerNotUseCache( String id )
  {
    logger.entering( CLASS_NAME, "getVirtualServerNotUseCache", id );
    Server openstackServer = null;
    Deployment deployment = null;
    VirtualServer vs = null;
    try
    {
      // Reads through getServerNotUseCache so that a cached copy of the server is not returned.
      openstackServer = openStackClient.getServerNotUseCache( id );
    }
    catch( OpenStackClientException e )
    {
      // A provider error is only logged at FINEST, and the method then returns null just as for a
      // missing server. Connection failures still propagate.
      logger.finest( new StringBuilder().append( "Error getting server with id " ).append( id )
          .append( ". Error: " ).append( e.getLocalizedMessage() ).append( ", detailed message: " )
          .append( e.getDetailedMessage( Locale.getDefault() ) ).toString() );
    }
    catch( ConnectionFailureException e )
    {
      CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
      logger.throwing( CLASS_NAME, "getVirtualServerNotUseCache", ce );
      throw ce;
    }

    if( openstackServer != null )
    {
      // The converter is rebuilt on every call, so flavors, tenants, images and users are fetched
      // again each time.
      ServerToDeploymentConverter converter =
          new ServerToDeploymentConverter( getOpenStackFlavors(), getTenantsCache(),
              getOpenStackImages(), filterOpenStackUser( getOpenStackUsers() ) );
      deployment = converter.convert( openstackServer );
    }

    if( deployment != null )
    {
      deployment.setCloudInfo( getCloudInfo() );
      // Only the first virtual server of the converted deployment is returned.
      vs = deployment.getVirtualServers().get( 0 );
    }
    logger.exiting( CLASS_NAME, "getVirtualServerNotUseCache", vs );
    return vs;
  }

  /**
   * Gets endpoints from the cloud
   * @param cloudId
   * @return the endpoints string
   * @throws ParserException 
   */
  @Override
  public String getEndpoints( String cloudId ) throws ParserException
  {
    logger.entering( CLASS_NAME, "getEndpoints" );
    String response = null;
    try
    {
      // Endpoints and services go through the IaaS gateway client keyed by cloudId. The proxy
      // requests below go through openStackClient and are routed by endpointId.
      response = iaasGatewayClient.getEndpoints( cloudId );
    }
    catch( OpenStackClientException e )
    {
      CloudException ce =
          new CloudException( e, MESSAGES, "exception.error.getting.endpoints", new Object[]
          {
              e.getDetailedMessage( Locale.getDefault() )
          } );
      logger.throwing( CLASS_NAME, "getEndpoints", ce );
      throw ce;
    }
    catch( ConnectionFailureException e )
    {
      CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
      logger.throwing( CLASS_NAME, "getEndpoints", ce );
      throw ce;
    }
    logger.exiting( CLASS_NAME, "getEndpoints" );
    return response;
  }

  /**
   * Gets services from the cloud
   * @param cloudId
   * @return the services string
   */
  @Override
  public String getServices( String cloudId )
  {
    logger.entering( CLASS_NAME, "getServices" );
    String response = null;
    try
    {
      response = iaasGatewayClient.getServices( cloudId );
    }
    catch( OpenStackClientException e )
    {
      CloudException ce =
          new CloudException( e, MESSAGES, "exception.error.getting.services", new Object[]
          {
              e.getDetailedMessage( Locale.getDefault() )
          } );
      logger.throwing( CLASS_NAME, "getServices", ce );
      throw ce;
    }
    catch( ConnectionFailureException e )
    {
      CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
      logger.throwing( CLASS_NAME, "getServices", ce );
      throw ce;
    }
    logger.exiting( CLASS_NAME, "getServices" );
    return response;
  }

  @Override
  public String sendGetRequest( String cloudId, String endpointId, String resourceURI )
  {
    logger.entering( CLASS_NAME, "sendGetRequest" );
    String response = null;
    try
    {
      response = openStackClient.sendGetRequest( endpointId, resourceURI );
    }
    catch( OpenStackClientException e )
    {
      CloudException ce =
          new CloudException( e, MESSAGES, "exception.error.proxy.getting", new Object[]
          {
              e.getDetailedMessage( Locale.getDefault() )
          } );
      logger.throwing( CLASS_NAME, "sendGetRequest", ce );
      throw ce;
    }
    catch( ConnectionFailureException e )
    {
      CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
      logger.throwing( CLASS_NAME, "sendGetRequest", ce );
      throw ce;
    }
    logger.exiting( CLASS_NAME, "sendGetRequest" );
    return response;
  }

  @Override
  public String sendPutRequest( String cloudId, String endpointId, String resourceURI,
      String requestBody )
  {
    logger.entering( CLASS_NAME, "sendPutRequest" );
    String response = null;
    try
    {
      response = openStackClient.sendPutRequest( endpointId, resourceURI, requestBody );
    }
    catch( OpenStackClientException e )
    {
      CloudException ce =
          new CloudException( e, MESSAGES, "exception.error.proxy.putting", new Object[]
          {
              e.getDetailedMessage( Locale.getDefault() )
          } );
      logger.throwing( CLASS_NAME, "sendPutRequest", ce );
      throw ce;
    }
    catch( ConnectionFailureException e )
    {
      CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
      logger.throwing( CLASS_NAME, "sendPutRequest", ce );
      throw ce;
    }
    catch( IOException ie )
    {
      CloudException ce =
          new CloudException( ie, MESSAGES, "exception.error.proxy.putting", new Object[]
          {
              ie.toString()
          } );
      logger.throwing( CLASS_NAME, "sendPutRequest", ce );
    }
    logger.exiting( CLASS_NAME, "sendPutRequest" );
    return response;
  }

  @Override
  public String sendPostRequest( String cloudId, String endpointId, String resourceURI,
      String requestBody, Map<String, List<String>> requestHeaders )
  {
    logger.entering( CLASS_NAME, "sendPostRequest" );
    String response = null;
    try
    {
      response =
          openStackClient.sendPostRequest( endpointId, resourceURI, requestBody, requestHeaders );
    }
    catch( OpenStackClientException e )
    {
      CloudException ce =
          new CloudException( e, MESSAGES, "exception.error.proxy.posting", new Object[]
          {
              e.getDetailedMessage( Locale.getDefault() )
          } );
      logger.throwing( CLASS_NAME, "sendPostRequest", ce );
      throw ce;
    }
    catch( ConnectionFailureException e )
    {
      CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
      logger.throwing( CLASS_NAME, "sendPostRequest", ce );
      throw ce;
    }
    catch( IOException ie )
    {
      CloudException ce =
          new CloudException( ie, MESSAGES, "exception.error.proxy.posting", new Object[]
          {
              ie.toString()
          } );
      logger.throwing( CLASS_NAME, "sendPostRequest", ce );
    }
    logger.exiting( CLASS_NAME, "sendPostRequest" );
    return response;
  }

  @Override
  public String sendDeleteRequest( String cloudId, String endpointId, String resourceURI )
  {
    logger.entering( CLASS_NAME, "sendDeleteRequest" );
    String response = null;
    try
    {
      response = openStackClient.sendDeleteRequest( endpointId, resourceURI );
    }
    catch( OpenStackClientException e )
    {
      CloudException ce =
          new CloudException( e, MESSAGES, "exception.error.proxy.deleting", new Object[]
          {
              e.getDetailedMessage( Locale.getDefault() )
          } );
      logger.throwing( CLASS_NAME, "sendDeleteRequest", ce );
      throw ce;
    }
    catch( ConnectionFailureException e )
    {
      CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
      logger.throwing( CLASS_NAME, "sendDeleteRequest", ce );
      throw ce;
    }
    logger.exiting( CLASS_NAME, "sendDeleteRequest" );
    return response;
  }

  /**
   * Waits for a backup image to become active, then clones the given volumes, records the clone
   * ids and device names on the image, and waits for the clones to become available. Exceptions
   * thrown from run() end this thread and go to its uncaught-exception handler, not to the code
   * that started it.
   */
  private class BackupVolumeThread extends Thread
  {
    private String vsId;
    private String backupCloudId;
    private List<CinderVolume> backupVolList;

    public BackupVolumeThread( String vsId, String backupCloudId,
        List<CinderVolume> backupVolList )
    {
      this.vsId = vsId;
      this.backupCloudId = backupCloudId;
      this.backupVolList = backupVolList;
    }

    @Override
    public void run()
    {
      boolean result = true;
      // Ids of cloned volumes still being waited on. A CopyOnWriteArrayList lets the wait loop
      // below remove ids while iterating, because each loop walks a snapshot. On failure the
      // finally block deletes whatever ids remain.
      List<String> rollbackVolIdList = new CopyOnWriteArrayList<String>();
      try
      {
        com.ibm.cfs.openstack.client.resources.Image backup = null;
        // Timeout in milliseconds; the default 3600000 is one hour. A non-numeric value makes
        // Long.parseLong throw NumberFormatException, which the generic catch reports as a failed
        // backup.
        String backupTimeoutStr = OPENSTACK_PROPERTIES.getProperty(
            "com.ibm.cfs.cloud.openstack.backup.server.timeout", "3600000" );
        long startTime = System.currentTimeMillis();
        long endTime = startTime + Long.parseLong( backupTimeoutStr );
        while( true )
        {
          // The image is fetched before the deadline is checked, so at least one poll happens even
          // with a zero timeout. Statuses other than ACTIVE and the three failure states are
          // polled again once a second.
          backup = openStackClient.getImage( backupCloudId );
          long currentTime = System.currentTimeMillis();
          if( backup.getStatus() == com.ibm.cfs.openstack.client.resources.Image.ImageStatus.ACTIVE )
          {
            if( backupVolList == null || backupVolList.isEmpty() )
            {
              break;
            }
            else
            {
              for( CinderVolume backupVol : backupVolList )
              {
                // Pointing the source id at the volume itself makes the volume created below come
                // from this one.
                backupVol.setSourceVolid( backupVol.getId() );
                // substring drops exactly as many characters as the SCE_SERVER_BACKINGUP_VOL
                // prefix has, without checking them. So "SCE_SERVER_BACKINGUP_VOLdisk1" is saved
                // as "disk1". A name shorter than the prefix throws
                // StringIndexOutOfBoundsException, which the generic catch reports as a failed
                // backup.
                backupVol.getMetadata().put(
                    "SCE_SERVER_BACKUP_VOL_ORIGINAL_NAME",
                    backupVol.getName().substring(
                        "SCE_SERVER_BACKINGUP_VOL".length() ) );
                backupVol.getMetadata().put(
                    "SCE_SERVER_BACKUP_IMAGE_ID", backupCloudId );

                backupVol.setName( "SCE_SERVER_BACKUP_VOL" );
                // Every volume needs at least one attachment, since the first attachment's device
                // name is recorded here and on the image. One unattached volume fails the whole
                // backup and triggers rollback.
                if( backupVol.getAttachments() == null || backupVol.getAttachments().isEmpty() )
                {
                  throw new OpenStackClientException( MESSAGES,
                      "exception.backup.volume.attachment.not.existed", new Object[]
                      {
                          backupVol.getId()
                      } );
                }
                else
                {
                  backupVol.getMetadata().put(
                      "SCE_SERVER_BACKUP_VOL_DEVICE_NAME",
                      backupVol.getAttachments().get( 0 ).getDeviceName() );
                }
              }

              // Keys are numbered from 1 in list order. For example, two volumes give
              // SCE_SERVER_BACKUP_VOL_ID_1 and _2 plus SCE_SERVER_BACKUP_VOL_DEVICE_NAME_1 and _2
              // on the backup image.
              Map<String, String> attributes = new ConcurrentHashMap<String, String>();
              int count = 0;
              for( CinderVolume backupVol : backupVolList )
              {
                String clonedVolId = openStackClient.createCinderVolume(
                    backupVol,backupVol.getTenantId());
                // The id is recorded as soon as the clone is requested, so a later error or
                // timeout can delete the clones created so far.
                rollbackVolIdList.add( clonedVolId );
                count++;
                attributes.put( new StringBuilder().append(
                    "SCE_SERVER_BACKUP_VOL_ID_" ).append( count ).toString(),
                    clonedVolId );
                attributes.put( new StringBuilder().append(
                    "SCE_SERVER_BACKUP_VOL_DEVICE_NAME_" ).append(
                    count ).toString(), backupVol.getAttachments().get( 0 ).getDeviceName() );
              }

              openStackClient.updateImageCustomizedProperty( backupCloudId, attributes );
              backupTimeoutStr =
                  OPENSTACK_PROPERTIES.getProperty(
                      "com.ibm.cfs.cloud.openstack.backup.volume.timeout", "3600000" );
              // The volume wait gets its own deadline. It is counted from the moment the image
              // became active and read from a separate property with the same one-hour default.
              startTime = System.currentTimeMillis();
              endTime = startTime + Long.parseLong( backupTimeoutStr );
              while( true )
              {
                for( String rollbackVolId : rollbackVolIdList )
                {
                  CinderVolume rollbackVol = openStackClient.getCinderVolumeById( rollbackVolId );
                  // AVAILABLE ends the wait for that clone, and ERROR or UNKNOWN fails the backup
                  // at once. Any other status is polled again after a one-second sleep until the
                  // deadline.
                  if( rollbackVol.getStatus() == CinderVolume.VolumeStatus.AVAILABLE )
                  {
                    rollbackVolIdList.remove( rollbackVolId );
                    continue;
                  }
                  else if( rollbackVol.getStatus() == CinderVolume.VolumeStatus.ERROR
                      || rollbackVol.getStatus() == CinderVolume.VolumeStatus.UNKNOWN )
                  {
                    throw new OpenStackClientException( MESSAGES,
                        "exception.backup.volume.failed", new Object[]
                        {
                            rollbackVol,
                            rollbackVol.getStatus()
                        } );
                  }
                }
                if( rollbackVolIdList == null || rollbackVolIdList.isEmpty() )
                {
                  break;
                }
                else
                {
                  currentTime = System.currentTimeMillis();
                  if( currentTime < endTime )
                  {
                    Thread.sleep( 1000 );
                    continue;
                  }
                  else
                  {
                    throw new OpenStackClientException( MESSAGES,
                        "exception.backup.volume.timeout", new Object[]
                        {
                            backupCloudId,
                            backupTimeoutStr
                        } );
                  }
                }
              }
              break;
            }
          }
          else if( backup.getStatus() == com.ibm.cfs.openstack.client.resources.Image.ImageStatus.ERROR
              || backup.getStatus() == com.ibm.cfs.openstack.client.resources.Image.ImageStatus.KILLED
              || backup.getStatus() == com.ibm.cfs.openstack.client.resources.Image.ImageStatus.UNKNOWN )
          {
            throw new OpenStackClientException( MESSAGES, "exception.backup.instance.failed",
                new Object[]
                {
                    backupCloudId,
                    backup.getStatus()
                } );
          }
          else if( currentTime < endTime )
          {
            Thread.sleep( 1000 );
          }
          else
          {
            throw new OpenStackClientException( MESSAGES, "exception.backup.instance.timeout",
                new Object[]
                {
                    backupCloudId,
                    backupTimeoutStr
                } );
          }
        }
      }
      catch( OpenStackClientException e )
      {
        result = false;
        CloudException ce =
            new CloudException( e, MESSAGES, "exception.error.backup.instance", new Object[]
            {
                e.getDetailedMessage( Locale.getDefault() ), vsId
            } );
        throw ce;
      }
      catch( ConnectionFailureException e )
      {
        result = false;
        CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
        throw ce;
      }
      catch( Exception e )
      {
        result = false;
        CloudException ce =
            new CloudException( e, MESSAGES, "exception.error.backup.instance", new Object[]
            {
                e.toString(), vsId
            } );
        throw ce;
      }
      finally
      {
        // result turns false only in the catch blocks, so the backup image and the remaining
        // clones are deleted only when the backup failed. The renaming and reattaching below run
        // on success and on failure alike.
        if( !result )
        {
          deleteBackup( backupCloudId );
          for( String rollBackVolId : rollbackVolIdList )
          {
            deleteVolume( rollBackVolId );
          }
        }
        if( backupVolList != null && !backupVolList.isEmpty() )
        {
          try
          {
            for( CinderVolume backupVol : backupVolList )
            {
              // Restores each source volume's name and reattaches it to vsId. A non-empty original
              // name saved in metadata wins. A name still carrying the SCE_SERVER_BACKINGUP_VOL
              // prefix is then cut, so "SCE_SERVER_BACKINGUP_VOLdisk1" becomes "disk1" and the
              // bare prefix becomes "".
              String originalName =backupVol.getMetadata().getProperty("SCE_SERVER_BACKUP_VOL_ORIGINAL_NAME");
              if ((originalName != null) && (originalName.length() > 0))
            	 backupVol.setName(originalName);                

              String oldName = backupVol.getName();                
              if (oldName.equals("SCE_SERVER_BACKINGUP_VOL")) {                  
                  backupVol.setName("");                
              } else if (oldName.startsWith("SCE_SERVER_BACKINGUP_VOL")) {                  
                  String newName = oldName.substring("SCE_SERVER_BACKINGUP_VOL".length(), oldName.length());                    
                  backupVol.setName(newName);                
              }             
              // Attach runs before the update for each volume. If either call throws, the volumes
              // later in the list are neither reattached nor updated.
              openStackClient.attachVirtualServerVolume(vsId, backupVol); 
              openStackClient.updateCinderVolume(backupVol);
            }
          }
          catch( OpenStackClientException e )
          {
            // An exception thrown from here replaces any exception already propagating from the
            // try block.
            CloudException ce =
                new CloudException( e, MESSAGES, "exception.error.backup.instance", new Object[]
                {
                    e.getDetailedMessage( Locale.getDefault() ), vsId
                } );
            throw ce;
          }
        }
      }
    }
  }

	/**
	 * Adds the image to a project
	 */
	@Override
	public void addImageToProject( String imageId, String projectId )
	{
		logger.entering( CLASS_NAME, "addImageToProject", new Object[] {
              imageId, projectId });
		  
		Assertions.assertNotNull( String.class, "imageId", imageId );  //$NON-NLS-1$
		Assertions.assertNotNull( String.class, "projectId", imageId );  //$NON-NLS-1$
		
		try {
		   // Adding the image to a project is done by making that project the image's owner.
		   openStackClient.updateImageOwner(imageId, projectId);
		} catch (OpenStackClientException e) {
          CloudException ce = new CloudException( e, MESSAGES,
              "exception.error.adding.tenant.user", new Object[]//$NON-NLS-1$
              { e.getDetailedMessage(Locale.getDefault()), imageId,
                  projectId, BrandingInfo.getInstance()
                  .getOpenStackName() });
          // Unlike the other failures in this class, this one is logged at SEVERE and not only
          // through throwing.
          OpenStackCloud.logger.log(Level.SEVERE, ce.getLocalizedMessage(Locale
              .getDefault()), ce);
          throw ce;
        } catch ( ConnectionFailureException e )
        {
          CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
          logger.throwing( CLASS_NAME, "addImageToProject", ce );
          throw ce; 
        }
        logger.exiting( CLASS_NAME, "addImageToProject" );
	}
	
	@Override
	public void addDeploymentToProject( String deploymentId, String projectId )
  {
  }
}
