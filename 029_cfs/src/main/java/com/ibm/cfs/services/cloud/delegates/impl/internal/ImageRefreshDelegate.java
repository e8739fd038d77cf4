package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.ImageStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.services.base.AbstractServices;
import com.ibm.cfs.services.cloud.delegates.RefreshDelegate;
import com.ibm.cfs.services.cloud.factories.impl.internal.CloudGroupServicesFactoryImpl;
import com.ibm.cfs.services.cloud.factories.impl.internal.DeploymentServicesFactoryImpl;
import com.ibm.cfs.services.cloud.factories.impl.internal.ImageLibraryServicesFactoryImpl;
import com.ibm.cfs.services.cloud.impl.internal.CloudConfigurationEventSource;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Image Delegate supposed to retrieve new, removed, and modified images from <em>Cloud(s)</em>.
 *
 */
public class ImageRefreshDelegate extends AbstractServices implements RefreshDelegate,
   EventListener<ImageEvent> {
  /** Formatted messages. */
  private static final LocalizedMessages MESSAGES = Messages.getInstance();
  /** Cloud to be watched. */
  private Cloud cloud;

  private final EventSource<ImageEvent> eventSource;
  private EventSource<CloudConfigurationEvent> cloudEventSource; 
  
  private Map<String, CloudGroup> cloudGroups;  
  
  /** Number of CPUs available inside the virtual machine. */
  private static final int AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors();

  /**
   * Shared by all instances and holds a single thread. It only runs the delayed refreshes
   * scheduled by IMAGE_JMS_RESUME events in notify.
   */
  private static final ScheduledThreadPoolExecutor JMS_RECONNECT_THREADPOOL = new ScheduledThreadPoolExecutor(1);

  /** Number of images processed. 
  (Used from within threads, hence the atomic integer). */
  private AtomicInteger imagesProcessed;

  /** Thread pool. */
  private ExecutorService executor;
  /** Refresh executed. */
  private static boolean executed = false;
  /** True if the cloud id is "multi-1" (multiple clouds deployed), otherwise false. */
  private boolean isMultipleCloud = true;

  /**
   * Constructor.
   *
   * @param cloud
   *          Cloud reference.
   * @param eventSource
   *          Reference to an event source to dispatch events.
   * @param cloudEventSource
   *          Reference to an event source to dispatch cloud configuration events.
   */
  public ImageRefreshDelegate(Cloud cloud, EventSource<ImageEvent> eventSource, EventSource<CloudConfigurationEvent> cloudEventSource) {
    this.cloud = cloud;
    this.eventSource = eventSource;
    imagesProcessed = new AtomicInteger();
    
    // Decides the store filter in getCloudFilter.
    isMultipleCloud = "multi-1".equals(cloud.getId());
    
    this.cloudEventSource = cloudEventSource;
    cloudGroups = new HashMap<String, CloudGroup>();
  }

  /**
   * Attempts to synchronize externally persisted images from a particular Cloud in memory with what is reported by the
   * Cloud.
   *
   * The process is as follows:
   * <ol>
   * <li>Iterate through current images known by the Cloud:
   * <ol>
   * <li>If images are not known internally, they are added to the image library as external images for the target
   * cloud</li>
   * <li>If available internally, the local image is updated with the Cloud's data</li>
   * </ol>
   * <li>Iterate through persisted master images and update them according to the Cloud's state</li>
   * </ol>
   *
   * If running on a multi-processor/multi-core machine, images synchronization will run in parallel using a thread
   * pool.
   */
  @Override
  public void refresh() {
    Log.getInstance().finer("Synchronizing images with Cloud...");

    if (cloud == null) {
      Log.getInstance().finer("Cloud reference is null, skipping refresh cycle.");
      return;
    }

    // Acquire some stats.
    long start = System.currentTimeMillis();
    
    // The map holds only the groups seen in this cycle's cloud images. emitApplianceSyncDoneEvent
    // then works on exactly those groups.
    cloudGroups.clear();

    // Decide whether to do a parallel or a serial refresh.
    if (AVAILABLE_PROCESSORS == 1) {
      Log.getInstance().finest("Will run Cloud serial image refresh.");
      doSerialRefresh();
    } else {
      // What's the maximum number of threads should refresh run with?
      String maxThreadsProp = ConfigFileManager.getInstance().cloudConfig()
          .getProperty("com.ibm.cfs.max.refresh.threads", "6");
      // If the property is not a number, 6 is kept. For example, 4 CPUs gives min(5, 6) = 5
      // threads, and 8 CPUs gives 6.
      int maxThreads = 6;

      try {
        maxThreads = Integer.parseInt(maxThreadsProp);
      } catch (Exception e) {
        // Do nothing.
      }

      // Choose whichever is smaller, the maximum number of threads or the number of processors plus one.
      int numThreads = Math.min(AVAILABLE_PROCESSORS + 1, maxThreads);

      Log.getInstance().finest(
          new StringBuilder().append(
              "Will run Cloud parallel image refresh using ").append(numThreads).append(" threads on ").append(
              AVAILABLE_PROCESSORS).append(" CPUs.").toString());
      doParallelRefresh(numThreads);
    }

    long duration = System.currentTimeMillis() - start;
    Log.getInstance().finer("Refreshed " + imagesProcessed + " images in " + duration + "ms.");
    // Static, so it is set once any instance finishes a cycle, even one with no images. A cycle
    // skipped for a null cloud leaves it unchanged.
    executed = true;
  }

  /**
   * Performs image synchronization using multiple threads.
   *
   * @param numThreads
   *          Number of threads to use.
   */
  private void doParallelRefresh(int numThreads) {
    executor = Executors.newFixedThreadPool(numThreads);

    try {
      refreshImagesParallel();
    } finally {
      // Called once submission ends, normally or not. Tasks already queued still run to
      // completion; shutdown only stops new submissions.
      executor.shutdown();
    }

    Log.getInstance().finest(new Date() + ": Waiting for syncronization to finish..." + AVAILABLE_PROCESSORS);

    // Polls once a second until every submitted task has finished. This makes the cloud-group
    // completion event below fire only after all images have been processed.
    while (!executor.isTerminated()) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException ie) {
        ie.printStackTrace();
      }
    }

    Log.getInstance().finest(new Date() + ": Syncronization done!");
    
    emitApplianceSyncDoneEvent();
  }

  /**
   * Image refresh using multiple threads.
   */
  private void refreshImagesParallel() {
    // Reset counter.
    imagesProcessed.set(0);

    // List of images known by the Cloud.
    final List<Image> cloudImages = cloud.getImages();
    
    // Fills cloudGroups on the calling thread before any task is submitted, so worker threads
    // never write to the map.
    getCloudGroups(cloudImages);
    
    for (final Image cloudImage : cloudImages) {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          synchronizeExternalImage(cloudImage);
        }
      });
    }
    
    final ImageStore imageManager = ImageLibraryServicesFactoryImpl.newImageStore();
    List<Image> allPersistedImages = imageManager.getImages(getCloudFilter());
    final List<Image> cloudImageList = cloud.getImages();
    for (final Image skcImage : allPersistedImages) {
      // Only master images are synchronized here. Copies follow their master through the
      // copied-image update in synchronizeInternalImage.
      if(skcImage.isMaster()){
        executor.execute(new Runnable() {
          @Override
          public void run() {
            synchronizeInternalImage(skcImage, cloudImageList);
          }
        });
      }
    }
    
  }

  /**
   * Get the cloud filter string
   * @return filter string 
   */
  private String getCloudFilter(){
    // null when the cloud id is "multi-1", otherwise this cloud's id.
    return isMultipleCloud ? null : cloud.getId();
  }
  
  /**
   * Performs images synchronization using a single thread.
   */
  private void doSerialRefresh() {
    refreshImagesSerially();
  }

  /**
   * Image refresh using a single thread.
   */
  private void refreshImagesSerially() {
    // Reset counter.
    imagesProcessed.set(0);

    // List of images known by the Cloud.
    final List<Image> cloudImages = cloud.getImages();
    
    getCloudGroups(cloudImages);
    
    for (Image cloudImage : cloudImages) {
      synchronizeExternalImage(cloudImage);
    }

    final ImageStore imageManager = ImageLibraryServicesFactoryImpl.newImageStore();
    List<Image> allPersistedImages = imageManager.getImages(getCloudFilter());
    List<Image> cloudImageList = cloud.getImages();
    for (Image skcImage : allPersistedImages) {
        if(skcImage.isMaster()){
            synchronizeInternalImage(skcImage, cloudImageList);
        }
    }
    // Both the serial and the parallel paths emit the group completion event only after all images
    // are synchronized.
    emitApplianceSyncDoneEvent();
  }
  
  /**
   * true if this image is a backup capture, otherwise, return false.
   * @param image
   * @return boolean
   */
  private boolean isBackup(Image image){
    // Only the exact string "isBackup" counts. A null value gives false.
    if("isBackup".equals(image.getIsBackup())){
      return true;
    }
    return false;
  }

  /**
   * Updates an internally managed image.
   *
   * @param skcImage
   *          Reference to a managed image.
   * @param cloudImages
   *          Images reported by the Cloud.
   */
  private void synchronizeInternalImage(Image skcImage, List<Image> cloudImages) {
    final ImageStore imageManager = ImageLibraryServicesFactoryImpl.newImageStore();

    // An image without a cloud id is handled only while IMPORTING. It is then matched by its own
    // id against the cloud images' ids to adopt a cloud id. If no match is found, the cloud id
    // stays null and processing continues.
    if (skcImage.getCloudId() == null) {
      if (!skcImage.getState().equals(Image.State.IMPORTING)) {
        return;
      } else {
        Image cloudImage = CloudImagesfindByExternalId(cloudImages, skcImage.getId());
        if (cloudImage != null) {
          skcImage.setCloudId(cloudImage.getCloudId());
        }
      }
    }

    // FAILED and UNKNOWN images are left as they are. Returning here also skips the copied-image
    // update at the end of this method.
    if (Image.State.FAILED.equals(skcImage.getState()) || Image.State.UNKNOWN.equals(skcImage.getState())) {
      // If the image state is unknown or failed, don't update the image status
      return; 
    }

    Image cloudImage = findByCloudId(cloudImages, skcImage.getCloudId());

    if (cloudImage == null) {
      // Image no longer in the Cloud.
      if(isBackup(skcImage)){
        Backup backupImage = imageManager.getBackupByCloudID(skcImage.getCloudId());
        if(backupImage == null ){
          Log.getInstance().fine("The backup image has been deleted, the associate image id is:" + skcImage.getId());
          imageManager.deleteImage(skcImage.getId());
          return;
        }else{
          // A backup marked DELETING has its backup record and its image removed. A backup still
          // BACKINGUP whose image has vanished counts as failed, and its workload is restarted.
          // Any other status sets both the backup and the image to UNKNOWN.
          if(Backup.Status.DELETING.equals(backupImage.getStatus())){
            imageManager.deleteBackup(backupImage);
            imageManager.deleteImage(skcImage.getId());
            return;
          }else if(Backup.Status.BACKINGUP.equals(backupImage.getStatus())){
            Log.getInstance().fine("The backup has been failed, the associate image id is:" + skcImage.getId());
            backupImage.setStatus(Backup.Status.FAILED);
            imageManager.saveBackup(backupImage);
            startWorkloadtAfterBackup(backupImage);
          }else{
            backupImage.setStatus(Backup.Status.UNKNOWN);
            imageManager.saveBackup(backupImage);
            skcImage.setState(Image.State.UNKNOWN);
            imageManager.save(skcImage);
          }
        }
      }
      if (Image.State.DELETING == skcImage.getState()) {
         removeImage(skcImage, imageManager);
         removeCopiedImages(skcImage, imageManager);
         return;
      } else {
        // With UNKNOWN as the remote state, CAPTURING and IMPORTING become FAILED and every other
        // state becomes UNKNOWN.
        Image.State newState = calculateState(skcImage.getState(), Image.State.UNKNOWN);

        logImageStateChange(skcImage.getState(), newState, skcImage);
        skcImage.setState(newState);
        // Fetches the image directly only to copy its creation logs. Any failure is logged at
        // FINEST and ignored, so the new state is still saved.
        try{
          cloudImage = cloud.getImage(skcImage.getCloudId());
          if(cloudImage != null && valueIsDefined(cloudImage.getCreationLogs())){
            skcImage.setCreationLogs(cloudImage.getCreationLogs());
          }
        }catch(Exception e){
           Log.getInstance().log(Level.FINEST, "Ignoring exception caught getting progress.", e);
        }
        imageManager.save(skcImage);
      }
    
    } else {
      // Image still known by cloud.
      if(cloudImage.getState().equals(Image.State.OK)){
        // The cloud image is OK. If the backup record is gone, the cloud backup is deleted too. If
        // the backup is still BACKINGUP, it becomes OK, and startWorkloadtAfterBackup is what
        // persists that status.
        if(isBackup(skcImage)){
          Backup backupImage = imageManager.getBackupByCloudID(skcImage.getCloudId());
          if(backupImage == null ){
            Log.getInstance().fine("The backup has been deleted, delete the associate image, id is:" + skcImage.getId());
            cloud.deleteBackup(skcImage.getCloudId());
          }else if(backupImage.getStatus().equals(Backup.Status.BACKINGUP)){
            backupImage.setStatus(Backup.Status.OK);
            startWorkloadtAfterBackup(backupImage);
          }
        }
      }else if(cloudImage.getState().equals(Image.State.UNKNOWN)){
        if(isBackup(skcImage)){
          Backup backupImage = imageManager.getBackupByCloudID(skcImage.getCloudId());
          if(backupImage != null){
            Log.getInstance().fine("The backup has been failed, the associate image id is:" + skcImage.getId());
            backupImage.setStatus(Backup.Status.FAILED);
            imageManager.saveBackup(backupImage);
            startWorkloadtAfterBackup(backupImage);
          }
        }
      }
    }   

    // Copies share the master's cloud id and take on its state. Every copy is saved, even when its
    // state is unchanged.
    List<Image> copiedImageList = imageManager.getCopiedImagesByCloudID(skcImage.getCloudId());
    for (Image copiedImage: copiedImageList) {
      if(! copiedImage.getState().equals(skcImage.getState())) {
        copiedImage.setState(skcImage.getState());
      }
      imageManager.save(copiedImage);
    }
  }

  /**
   * Copies are looked up by the master's cloud id, so this must run while that id is still set on
   * the master.
   */
  private void removeCopiedImages(Image master, ImageStore imageManager) {
     List<Image> copiedImageList = imageManager
         .getCopiedImagesByCloudID(master
            .getCloudId());
     for (Image copiedImage : copiedImageList) {
       removeImage(copiedImage, imageManager);
     }
  }

  private void removeImage(Image image, ImageStore imageManager) {
    Log.getInstance().fine(
        new StringBuilder().append("Known image \"")
            .append(image.getName()).append(
                "\" is no longer in the Cloud")
            .append(" and will be removed from ")
            .append(ProductInfo.getInstance().getShortname())
            .append(" too.").toString());
    // The OVA file is removed first. If the delete fails, it is only logged; the record is still
    // deleted and the deletion event still sent.
    File ova = image.getOva();

    // Ova detected: remove it.
    if (ova != null) {
      if (ova.delete()) {
        Log.getInstance().fine(
            "Removed OVA for image \"" + image.getName() + "\"");
      } else {
        Log.getInstance().warning(
            MESSAGES.getDetailedMessage(
                "log.warning.imagelibraryserviceimpl.couldnot.remove.ova",
                image.getName(), ova.getAbsolutePath()));
      }
    }
    // Remove image from our database.
    imageManager.deleteImage(image.getId());

    ImageEvent e = new ImageEvent(image,
        ImageEvent.Action.IMAGE_DELETION, context);
    this.eventSource.notifyListeners(e);
  }
   
  /**
   * When backup is done, start workload automatically
   * @param backup
   */
  private void startWorkloadtAfterBackup(Backup backup){
    final ImageStore imageManager = ImageLibraryServicesFactoryImpl.newImageStore();
    VirtualServer virtualServer = backup.getVirtualServer();
    DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();
    Deployment deployment = deploymentManager.getDeploymentByVirtualServerID(virtualServer.getId(), false);
    // With no deployment, or when isInVMCPower is false, the backup is only saved and no start is
    // attempted.
    if(deployment == null || deployment.isInVMCPower() == false){
      imageManager.saveBackup(backup);
      return;
    }
    cloud.startDeployment(deployment.getCloudId());
    // Checks every 20 s for up to 300 s. The counter is bumped before each check, so there are at
    // most 15 checks (20 through 300). The next bump to 320 exits.
    int pollingTimeSeconds = 20;
    int maxWaitSeconds = 300;
    int secondsWaited = 0;
    while (true) {
      secondsWaited = secondsWaited + pollingTimeSeconds ;
      if (secondsWaited > maxWaitSeconds) { // deployment did not start in time: give up without saving the backup
        return;
      } 
      Deployment deploymentRefresh = deploymentManager.getDeploymentByVirtualServerID(virtualServer.getId(), false); 
      // Deployment state and image state are different types, so they are compared by constant
      // name.
      if(deploymentRefresh == null || deploymentRefresh.getState().name().equals(Image.State.OK.name())){
        break;
      }
      try {
        Thread.sleep(pollingTimeSeconds*1000);
      } catch (InterruptedException e1) {
        e1.printStackTrace();
      }       
    }
    imageManager.saveBackup(backup);

  }
  
  /**
   * Updates an externally imported image.
   *
   * @param cloudImage
   *          Reference to an externally persisted image.
   */
  private void synchronizeExternalImage(Image cloudImage) {
    final ImageStore imageManager = ImageLibraryServicesFactoryImpl.newImageStore();
    final ProjectStore projectManager = ImageLibraryServicesFactoryImpl.newProjectStore();
    final DomainStore domainManager = ImageLibraryServicesFactoryImpl.newDomainStore();
    final CloudGroupStore cloudManager = CloudGroupServicesFactoryImpl.newCloudGroupStore();
    
    // Images whose cloud group is not in the group store are skipped entirely.
    if (cloudImage.getCloudInfo() != null) {
      CloudGroup cloudGroup = cloudManager.getCloudGroup(cloudImage.getCloudInfo().getId());
      if (cloudGroup == null) {
        return;
      }      
    }

    Image localImage = imageManager.getImageByCloudID(cloudImage.getCloudId());
    
    // A local record with a state is merged with the cloud's data. A FAILED local record is never
    // overwritten by the cloud. Anything else is handled as a newly discovered image.
    if (localImage != null && localImage.getState() != null) {
      if (Image.State.FAILED.equals(localImage.getState())) {
        return;
      }
      mergeImageForSave(localImage, cloudImage);
      imageManager.save(localImage);
      imagesProcessed.getAndIncrement();
    } else {
      // Hybrid scenario. Remote contains cloud id and external id.
      if (cloudImage.getCloudInfo() != null && cloudImage.getCloudInfo().getCloudType().equalsIgnoreCase("openstack")) {
        // Check if external id is internally registered.
        // If it is, do not import by external id, since the image must have been captured.
        // If it isn't, set id to null.
        String sceImageId = cloudImage.getId();

        if (sceImageId != null) {
          // Is SCE id?
          if (imageManager.getImageByID(sceImageId) != null) {
            return;
          }

          cloudImage.setId(null);
        }
      }
      
      // Runs before the save, so a new image with no deployment targets is stored as UNDEPLOYABLE.
      determineCloudImageState(cloudImage);

      // TODO: Detect other accounts
      Project destinationProject = ImageRefreshUtils.findDestinationProject(cloudImage, cloud, projectManager,
          domainManager);

      imageManager.save(cloudImage);
      projectManager.attachImageToProject(cloudImage.getId(), destinationProject.getId());
      
      imagesProcessed.getAndIncrement();
      
      ImageEvent e = new ImageEvent(cloudImage,
          ImageEvent.Action.IMAGE_DISCOVERY, context);
      eventSource.notifyListeners(e);
    }
  }


  
  private void determineCloudImageState(Image cloudImage) {
    try {
      // If the image is not found in the cloud, we need to determine if that is
      // because the source has been deleted. It is also possible that the service instance has 
      // been deleted.  This still lists the image service, but doesn't return any deployment targets
      String cloudId = cloudImage.getCloudId();
      
      // Images in these transitional or failed states keep the reported state and are not checked
      // for targets.
      if (cloudImage.getState().equals(Image.State.CAPTURING) || cloudImage.getState().equals(Image.State.FAILED) || cloudImage.getState().equals(Image.State.IMPORTING)) {
        return;
      }
      
      // An empty target list marks the image UNDEPLOYABLE. Any exception does the same, with the
      // error text kept in the creation logs.
      List<DeploymentTarget> targets = cloud.getTargetService().getDeploymentTargets(cloudId, false);
      
      if (targets.isEmpty()) {
        cloudImage.setState(Image.State.UNDEPLOYABLE);
        cloudImage.setCreationLogs(MESSAGES.getDetailedMessage("image.status.error.no.targets", cloudImage.getName()));
      }
    }
    catch (CloudException ex) {
      cloudImage.setState(Image.State.UNDEPLOYABLE);
      cloudImage.setCreationLogs(MESSAGES.getDetailedMessage("image.status.error.contacting.cloud", cloudImage.getName(), ex.getExplanation()));
    }
    catch (Exception ex) {
      cloudImage.setState(Image.State.UNDEPLOYABLE);
      cloudImage.setCreationLogs(MESSAGES.getDetailedMessage("image.status.error.contacting.cloud", cloudImage.getName(), ex.getMessage()));
    }
  }
  
  /**
   * Is the value defined
   *
   * @param value
   *          Value being checked
   */
  private boolean valueIsDefined(String value) {
    // "UNDEFINED" in any letter case counts as absent, the same as null.
    if (value == null || value.equalsIgnoreCase("UNDEFINED")) {
      return false;
    }
    else {
      return true;
    }
  }
      
  /**
   * Merge updated state
   *
   * @param localImage
   *          Reference to the current local image
   * @param cloudImage
   *          Reference to the latest remote image
   */
  private void mergeImageForSave(Image localImage, Image cloudImage) {    
    // The changed date only moves forward. A null cloud date leaves the local date unchanged.
    if (cloudImage.getChangedDate() != null && localImage.getChangedDate() < cloudImage.getChangedDate()) {
      localImage.setChangedDate(cloudImage.getChangedDate());
    }
    if (valueIsDefined(cloudImage.getDescription())) {
       localImage.setCloudDescription(cloudImage.getDescription());
    } 
    // The cloud name is set only when the image name is defined. The separate cloud name wins when
    // it is also defined.
    if (valueIsDefined(cloudImage.getName())) { 
       if (valueIsDefined(cloudImage.getCloudName())) {
          localImage.setCloudName(cloudImage.getCloudName());
       } else {
          localImage.setCloudName(cloudImage.getName());
       }
    }    
    if (valueIsDefined(cloudImage.getRevision())) {  
      localImage.setRevision(cloudImage.getRevision());
    }
    if (valueIsDefined(cloudImage.getRevisionComments())) {     
      localImage.setRevisionComments(cloudImage.getRevisionComments());
    } 
    if (valueIsDefined(cloudImage.getSpecificationVersion())) {
      localImage.setSpecificationVersion(cloudImage.getSpecificationVersion());
    }
    if (valueIsDefined(cloudImage.getCloudId())) {
      localImage.setCloudId(cloudImage.getCloudId());
    }
    // Runs before the state merge so that an UNDEPLOYABLE verdict (no targets, or the cloud could
    // not be reached) becomes the remote state fed to calculateState.
    determineCloudImageState(cloudImage);

    // Update state.
    Image.State newState = calculateState(localImage.getState(), cloudImage.getState());

    // Logs are reset only on a state change, with null becoming an empty string. Defined cloud
    // logs then replace them below.
    if (newState != localImage.getState()) {
      logImageStateChange(localImage.getState(), newState, localImage);
      localImage.setState(newState);
      // Reset logs.
      localImage.setCreationLogs(cloudImage.getCreationLogs() == null ? "" : cloudImage.getCreationLogs());
    }
    
    if (valueIsDefined(cloudImage.getCreationLogs())) {
      localImage.setCreationLogs(cloudImage.getCreationLogs());
    } 
    if (valueIsDefined(cloudImage.getHypervisor())) {
      localImage.setHypervisor(cloudImage.getHypervisor());
    }
    if (valueIsDefined(cloudImage.getArchitecture())) {
      localImage.setArchitecture(cloudImage.getArchitecture());
    }
    // Cloud info is replaced only when the cloud reports a defined version that differs from the
    // local one.
    if (valueIsDefined(cloudImage.getCloudInfo().getVersion())) {
      if (!localImage.getCloudInfo().getVersion().equals(cloudImage.getCloudInfo().getVersion())) {
        localImage.setCloudInfo(cloudImage.getCloudInfo());
      }
    }
    localImage.setIsPublic(cloudImage.isPublic());
    
  }

  /**
   * Calculates the image state to use.
   *
   * @param localState
   *          Last known local image state.
   * @param remoteState
   *          Image state reported by the Cloud.
   *
   * @return the appropriate image state based on the state of the cloud and the state the image was in locally.
   */
  private Image.State calculateState(Image.State localState, Image.State remoteState) {
    // Image previously reported as OK is now failed in the Cloud: set UNKNOWN.
    if (Image.State.OK.equals(localState) && Image.State.FAILED.equals(remoteState)) {
      return Image.State.UNKNOWN;
    }

    // If the local state is capturing and the remote is unknown, the capture failed
    if (Image.State.CAPTURING.equals(localState) && Image.State.UNKNOWN.equals(remoteState)) {
      return Image.State.FAILED;
    }
    
    // Same logic as capturing, if the image is importing and it goes unknown then set to failed
    if (Image.State.IMPORTING.equals(localState) && Image.State.UNKNOWN.equals(remoteState)) {
      return Image.State.FAILED;
    }
    
    // All other pairs take the remote state. For example, local OK with remote UNDEPLOYABLE gives
    // UNDEPLOYABLE.
    return remoteState;
  }

  /**
   * Find cloud image match.
   *
   * @param cloudImages
   *          Reference to a list of images reported by the Cloud.
   * @param cloudId
   *          Cloud assigned image id.
   *
   * @return matching image or <code>null</code>.
   */
  private Image findByCloudId(List<Image> cloudImages, String cloudId) {
    for (Image cloudImage : cloudImages) {
      if (cloudImage.getCloudId().equals(cloudId)) {
        return cloudImage;
      }
    }

    return null;
  }

  /**
   * Find cloud image match.
   *
   * @param cloudImages
   *          Reference to a list of images reported by the Cloud.
   * @param externalId
   *          Image external id.
   *
   * @return matching image or <code>null</code>.
   */
  private Image CloudImagesfindByExternalId(List<Image> cloudImages, String externalId) {
    for (Image cloudImage : cloudImages) {
      // The first cloud image whose id equals the external id wins. Cloud images without an id are
      // skipped.
      if (cloudImage.getId() != null && cloudImage.getId().equals(externalId)) {
        return cloudImage;
      }
    }

    return null;
  }

  /**
   * Logs transition from one image state to another image state.
   *
   * @param oldState
   *          Old image state.
   * @param newState
   *          New image state.
   * @param localImage
   *          Image being tracked/logged.
   */
  private void logImageStateChange(Image.State oldState, Image.State newState, Image localImage) {
    // A null old or new state produces no event.
    if (oldState == null || newState == null) {
      return;
    }
    ImageEvent e = null;
    // At most one event is sent: on entering FAILED, on entering UNKNOWN, or on CAPTURING becoming
    // OK.
    if (!oldState.equals(Image.State.FAILED) && newState.equals(Image.State.FAILED)) {
      e = new ImageEvent(localImage, ImageEvent.Action.IMAGE_SNAPSHOT_FAIL, context);
    } else if (!oldState.equals(Image.State.UNKNOWN) && newState.equals(Image.State.UNKNOWN)) {
      e = new ImageEvent(localImage, ImageEvent.Action.IMAGE_NOT_FOUND, context);
    } else if (oldState.equals(Image.State.CAPTURING) && newState.equals(Image.State.OK)) {
      e = new ImageEvent(localImage, ImageEvent.Action.IMAGE_SNAPSHOT_COMPLETE, context);
    }
    if (e != null) {
      eventSource.notifyListeners(e);
    }
  }

  /**
   * Returns whether refresh was executed at least once.
   *
   * @return <code>false</code> if not executed, <code>true</code> otherwise.
   */
  public static boolean isExcecuted() {
    return executed;
  }
  
  @Override
  public void notify(ImageEvent event) {
    switch (event.getAction()) {
      case IMAGE_JMS_RESUME: {
        synchronized(ImageRefreshDelegate.class) {
          // Both checks run under the class lock because the reconnect pool is static and shared
          // by every instance. A resume event schedules a refresh only while nothing is already
          // waiting in the pool's queue, so a burst of resume events collapses into one delayed
          // refresh.
          if (JMS_RECONNECT_THREADPOOL.getQueue().size() < 1) {
            if (JMS_RECONNECT_THREADPOOL.getActiveCount() <= 1 &&
              JMS_RECONNECT_THREADPOOL.getQueue().size() == 0) {
              JMS_RECONNECT_THREADPOOL.schedule(new Runnable() {
                @Override
                public void run() {
                  Log.getInstance().info("Image JMS reconnect to AMQ");
                  ImageRefreshDelegate.this.refresh();
                }
              }, CloudConfiguration.getRefreshDelayTimeOnJMSResumed(), TimeUnit.SECONDS);
            }
          }
          // Leaves the switch from inside the lock, so there is no fall-through into default.
          break;
        }
      }
      default: {
        break;
      }
    }
  }
  
  @Override
  public Class<ImageEvent> getEventClass() {
    return null;
  }
  
  private void emitApplianceSyncDoneEvent() {
    final CloudGroupStore cloudStore = CloudGroupServicesFactoryImpl.newCloudGroupStore();
    for (CloudGroup cg : cloudGroups.values()) {
      final CloudGroup cgFromDb = cloudStore.getCloudGroup(cg.getId());
      // Groups no longer in the store, or already marked sync-done, are skipped, so the completion
      // event fires once per group.
      if (cgFromDb == null || (cgFromDb.getApplianceSyncDone() != null && cgFromDb.getApplianceSyncDone())) {
        continue;
      }  
      boolean acquired = false;
      try {
        // The semaphore is held while the flag is stored and listeners are notified. It is
        // released in the finally block.
        CloudConfigurationEventSource.acquireSemp();
        acquired = true;
        cgFromDb.setApplianceSyncDone(true);
        cloudStore.updateCloudGroup(cgFromDb);
        CloudConfigurationEvent e = new CloudConfigurationEvent(cgFromDb,
            CloudConfigurationEvent.Action.CLOUD_APPLIANCES_SYNC_COMPLETE, context);
        cloudEventSource.notifyListeners(e);
      } catch (InterruptedException ie) {
        Log.getInstance().fine(
            "Thread interrupted when waiting for the CloudConfigurationEventSource semaphore. " + 
            ie.getLocalizedMessage());
      } finally {
        if (acquired) {
          CloudConfigurationEventSource.releaseSemp();
        }
      }
    }
  }
  
  private void getCloudGroups(List<Image> images) {
    for (Image image : images) {
      if (image.getCloudInfo() != null && image.getCloudInfo().getId() != null
          && !cloudGroups.containsKey(image.getCloudInfo().getId())) {
        // The first CloudInfo seen for each id is kept.
        cloudGroups.put(image.getCloudInfo().getId(), image.getCloudInfo());
      }
    }
  }
}
