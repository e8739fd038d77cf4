/*
 * Keeps the local image store in step with image changes the cloud pushes to it. start registers
 * this object as the cloud's image listener, and notify routes each ImageEvent by its action to a
 * create, update, delete, capture-complete or capture-failed handler. Most handlers read the
 * stored copy by cloud ID, fold the cloud's data into it through mergeImageForSave, save it, and
 * may rebroadcast a new ImageEvent through the injected event source. Backup images take extra
 * steps: the Backup record is updated and the related deployment's power may be cycled. Stores are
 * fetched fresh from the factories in each method, and refresh hands a full pull to
 * ImageRefreshDelegate.
 */
package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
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
import com.ibm.cfs.services.cloud.delegates.RefreshDelegate;
import com.ibm.cfs.services.cloud.factories.impl.internal.CloudGroupServicesFactoryImpl;
import com.ibm.cfs.services.cloud.factories.impl.internal.DeploymentServicesFactoryImpl;
import com.ibm.cfs.services.cloud.factories.impl.internal.ImageLibraryServicesFactoryImpl;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.LockableSemaphore;

import java.io.File;
import java.util.List;

public class ImageRefreshDelegateByPush implements EventListener<ImageEvent>, RefreshDelegate {

	/* Write lock shared by all instances, held while known images are removed. */
	private static final LockableSemaphore writeLock = new LockableSemaphore();

	
	/**
	 * The cloud
	 */
	private Cloud cloud;

	/**
	 * Receives the events this class emits, such as discovery, update, deletion and snapshot
	 * results; the events handled by notify arrive from the cloud instead.
	 */
	private final EventSource<ImageEvent> eventSource;
	
	/**
	 * Not read here except to be passed to the ImageRefreshDelegate that refresh builds.
	 */
	private EventSource<CloudConfigurationEvent> cloudEventSource;

	/**
	 * Create an instance, passing in the event source that will be used to notify listeners of
	 * the image discovery events. It will also give a way for other  EventListeners to register with this 
	 * event source so that they will subsequently be notified of corresponding state changes.
	 * @param cloud the cloud to be monitored for image additions/deletions/edits
	 * @param eventSource the EventSource used to broadcast image changes
	 * @param cloudEventSource The cloud configuration event source
	 */
	public ImageRefreshDelegateByPush (Cloud cloud, EventSource<ImageEvent> eventSource,
			EventSource<CloudConfigurationEvent> cloudEventSource){
		this.cloud = cloud;
		this.eventSource = eventSource;
		this.cloudEventSource = cloudEventSource;
	}

	/**
	 * Handles a creation pushed by the cloud. The cloud's own copy is fetched again, and nothing
	 * happens if the cloud no longer has it or if the event names a cloud group the store does not
	 * know.
	 */
	private void createImage(Image image){
		CloudGroupStore cloudManager = CloudGroupServicesFactoryImpl.newCloudGroupStore();
		ImageStore imageManager = ImageLibraryServicesFactoryImpl.newImageStore();
		ProjectStore projectManager = ImageLibraryServicesFactoryImpl.newProjectStore();
		DomainStore domainManager = ImageLibraryServicesFactoryImpl.newDomainStore();
		Image cloudImage = this.cloud.getImage(image.getCloudId());
		if(cloudImage == null){
			return;
		}
		
		// Only events carrying cloud info are checked against the group store; an event without
		// cloud info passes this check.
		if(image.getCloudInfo()!=  null){
			CloudGroup cloudGroup = cloudManager.getCloudGroup(image.getCloudInfo().getId());
			if(cloudGroup == null){
				return;
			}
		}
		
		Image imageDb = imageManager.getImageByCloudID(image.getCloudId());
		
		// A new image is saved as the cloud reports it, attached to the project that
		// ImageRefreshUtils picks, and announced as IMAGE_DISCOVERY; the attach call uses the ID
		// of the saved image.
		if(imageDb == null){ // New image on Cloud.	Don't merge data.
			Project destinationProject = ImageRefreshUtils.findDestinationProject(cloudImage, cloud, projectManager,
					domainManager);
			imageManager.save(cloudImage);
			projectManager.attachImageToProject(cloudImage.getId(), destinationProject.getId());
			ImageEvent e = new ImageEvent(cloudImage, ImageEvent.Action.IMAGE_DISCOVERY, CFSContext.SYSTEM_CONTEXT);
			this.eventSource.notifyListeners(e);
		}else{
			// An image already in the store is merged instead, flagged as an old definition and
			// saved, with no event sent.
			mergeImageForSave(imageDb, cloudImage);
			imageDb.setIsOldDefinition(true);
			imageManager.save(imageDb);
		}
	}

	/**
	 * Power-cycles a backup's deployment only when isInVMCPower reports true: start, wait for OK,
	 * stop, wait for STOPPED, start again, wait for OK. With up to three waits of 600 seconds
	 * each, this can block for about 30 minutes.
	 */
	private void startWorkloadtAfterBackup(Backup backup){
		DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();
		VirtualServer virtualServer = backup.getVirtualServer();
		Deployment deployment = deploymentManager.getDeploymentByVirtualServerID(virtualServer.getId(), false);
		if(deployment != null && deployment.isInVMCPower()){
	/*      workload must be turned on at backup, turned off at image capture, and then restarted (turned on) at capture complete. */
			this.cloud.startDeployment(deployment.getCloudId());
			waitOperation(deployment,Deployment.State.OK.name());
			// An interrupt recorded by waitOperation ends the sequence here, so no further power
			// calls are issued.
			if (Thread.currentThread().isInterrupted()) return;
			this.cloud.stopDeployment(deployment.getCloudId());
			waitOperation(deployment,Deployment.State.STOPPED.name());
			if (Thread.currentThread().isInterrupted()) return;
			this.cloud.startDeployment(deployment.getCloudId());
			waitOperation(deployment,Deployment.State.OK.name());
		}
	}
	/*
		Wait for an operation (like start or stop) to complete.
		Returns when the deployment's state equals the given value
		or when we time out, waiting for a reasonable number of seconds, whichever comes
		first.
	*/
	private void waitOperation(Deployment deployment,String state) {
		// The counter is advanced before each check, so the 30th pass (30 × 20 = 600) still reads
		// the state and the 31st (620) returns. That allows at most 30 state reads and 600 seconds
		// of sleep. A timeout returns silently, so the caller cannot tell it apart from success.
		int pollingTimeSeconds = 20;
		// XXX TODO Have appropriate timeout value.
		int maxWaitSeconds = 600;
		int secondsWaited = 0;
		while (true) {
			secondsWaited += pollingTimeSeconds;
			if (secondsWaited > maxWaitSeconds)
				return;
			Deployment deploymentRefresh = cloud.getSimpleDeployment(deployment.getCloudId());
			// The comparison uses the enum name, so callers pass Deployment.State names such as OK
			// or STOPPED.
			if (deploymentRefresh.getState().name().equals(state))
				return;
			try {
				Thread.sleep(pollingTimeSeconds*1000);
			} catch (InterruptedException e1) {
				// keep the interrupt status and stop waiting
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * Finishes a capture. The stored image is required; the cloud copy is optional and is merged
	 * into the stored image only when present.
	 */
	private void captureComplete(Image image){
		ImageStore imageManager = ImageLibraryServicesFactoryImpl.newImageStore();
		
		Image imageDb = imageManager.getImageByCloudID(image.getCloudId());
		if(imageDb == null){
			//Handle invalid state.
			return;
		}
		Image imageCloud = this.cloud.getImage(image.getCloudId());
		// Creation logs from the event are used only when the cloud's copy has none defined, so
		// the merge below carries them into the stored image.
		if( imageCloud != null && !isValueDefined(imageCloud.getCreationLogs()) && isValueDefined(image.getCreationLogs()) ){
			imageCloud.setCreationLogs(image.getCreationLogs());
		}
		if (imageCloud != null) mergeImageForSave(imageDb, imageCloud);
		
		// XXX add seperate thread to validate image by requesting from cloud.
		if (isBackup(imageDb)) {
			Backup backup = imageManager.getBackupByCloudID(image.getCloudId());
			
			if(backup != null && backup.getStatus().equals(Backup.Status.BACKINGUP)){
				backup.setStatus(Backup.Status.OK);
				startWorkloadtAfterBackup(backup);}
			
			if(backup != null) imageManager.saveBackup(backup);
			
		}
		
		
		// Saved last, after any backup handling, and with no event of its own; events here come
		// only from state changes detected in mergeImageForSave.
		imageManager.save(imageDb);
	}

	private void captureFailed(Image image){
		ImageStore imageManager = ImageLibraryServicesFactoryImpl.newImageStore();
		Image imageDb = imageManager.getImageByCloudID(image.getCloudId());
		Image cloudImage = null;
	
		// The try/finally has no catch, so if getImage throws, the exception still leaves this
		// method after the finally block and nothing below runs.
		try {
			cloudImage = this.cloud.getImage(image.getCloudId());
		} finally {
			if ( cloudImage != null) image.setCreationLogs(cloudImage.getCreationLogs());
		}
		
		// The event image, now carrying the cloud's logs, goes through the common update path,
		// which merges, saves, syncs copies and sends IMAGE_UPDATE.
		updateImage(image);

		// The stored image may be null here; isBackup then returns false.
		if (isBackup(imageDb)) {
			Backup backup = imageManager.getBackupByCloudID(image.getCloudId());

			// Backup have different status values.
			if(backup.getStatus().equals(Backup.Status.BACKINGUP)){
				// Unlike captureComplete, the FAILED backup is saved before the workload is
				// power-cycled.
				backup.setStatus(Backup.Status.FAILED);
				imageManager.saveBackup(backup);
				startWorkloadtAfterBackup(backup);}

		}

	}

	/**
	 * Events for images not in the store are dropped. The order of merge, save, copy sync and then
	 * notify means listeners see the saved state.
	 */
	private void updateImage(Image image){
		ImageStore imageManager = ImageLibraryServicesFactoryImpl.newImageStore();

		Image imageDb = imageManager.getImageByCloudID(image.getCloudId());
		if ( imageDb == null) return;
		
		mergeImageForSave(imageDb, image);
		imageManager.save(imageDb);
		updateCopiedImageState(imageDb);
		
		//Send notification of image update
		ImageEvent e = new ImageEvent(imageDb, ImageEvent.Action.IMAGE_UPDATE, CFSContext.SYSTEM_CONTEXT);
		this.eventSource.notifyListeners(e);

	}

	private void updateCopiedImageState(Image basicImage){
		ImageStore imageManager = ImageLibraryServicesFactoryImpl.newImageStore();
		
		// Copies are found by the master's cloud ID. Each copy whose state differs from the
		// master's is set to that state and saved individually; a null master state leaves all
		// copies as they are.
		List<Image> copiedImageList = imageManager.getCopiedImagesByCloudID(basicImage.getCloudId());
		
		//Trust Cloud Resource as Authoritative dataSource for state.  Update local data
		if ( basicImage.getState() != null) {
			for ( Image copiedImage : copiedImageList) {
				if ( !basicImage.getState().equals(copiedImage.getState())) {
					copiedImage.setState(basicImage.getState());
					imageManager.save(copiedImage);
				}
			}
		}

	}
	
	/**
	 * Copies only defined cloud values onto the local image; a null value, or the text UNDEFINED,
	 * leaves the local field unchanged. The changed date only moves forward: local 100 with cloud
	 * 200 gives 200, while cloud 50 keeps 100.
	 */
	private void mergeImageForSave(Image localImage, Image cloudImage) {
		// Merge/update local image instance data with cloud provided and related dependent data.
		
		if ( cloudImage.getChangedDate() != null && (localImage.getChangedDate() < cloudImage.getChangedDate()) ) localImage.setChangedDate(cloudImage.getChangedDate());
		if(isValueDefined(cloudImage.getCreationLogs())) localImage.setCreationLogs(cloudImage.getCreationLogs());
		if(isValueDefined(cloudImage.getDescription())) localImage.setCloudDescription(cloudImage.getDescription());
		if(isValueDefined(cloudImage.getName())) localImage.setCloudName(cloudImage.getName());
		if(isValueDefined(cloudImage.getRevision())) localImage.setRevision(cloudImage.getRevision());
		if(isValueDefined(cloudImage.getRevisionComments())) localImage.setRevisionComments(cloudImage.getRevisionComments());
		if(isValueDefined(cloudImage.getSpecificationVersion())) localImage.setSpecificationVersion(cloudImage.getSpecificationVersion());
			
		// State goes through determineState. When the result differs, the change is logged as an
		// event and the logs are replaced, with an empty string if the cloud has none, which
		// clears logs kept from the earlier state.
		if ( cloudImage.getState() != null) {
			Image.State newState = determineState(localImage.getState(), cloudImage.getState());
			if (newState != localImage.getState() ) {
				logImageStateChange(localImage.getState(), newState, localImage);
				localImage.setState(newState);
				localImage.setCreationLogs( cloudImage.getCreationLogs() == null ? "" : cloudImage.getCreationLogs() ); //force cleanup of logs?
			}
		}
		
		// Applied again after the state block so that a defined cloud log takes precedence over
		// the reset there.
		if(isValueDefined(cloudImage.getCreationLogs())) localImage.setCreationLogs(cloudImage.getCreationLogs());
		
		if (isValueDefined(cloudImage.getHypervisor())) localImage.setHypervisor(cloudImage.getHypervisor());
		if (isValueDefined(cloudImage.getArchitecture())) localImage.setArchitecture(cloudImage.getArchitecture());
		
		// The public flag is copied unconditionally, unlike the string fields above.
		localImage.setIsPublic(cloudImage.isPublic());
	}
	
	/**
	 * Examples: local OK with cloud FAILED gives UNKNOWN; local CAPTURING or FAILED with cloud
	 * UNKNOWN gives FAILED; local DELETING stays DELETING unless the cloud reports FAILED or
	 * UNKNOWN. Every other pair, including a null local state, takes the cloud state.
	 */
	private Image.State determineState(Image.State localState,
			Image.State remoteState) {
		// TODO  Implement state machine transitions using cloud call for verification.
		
		if ( Image.State.OK.equals(localState) &&
			 Image.State.FAILED.equals(remoteState)) return Image.State.UNKNOWN;
			// may need additional checks
		
		if ( (Image.State.CAPTURING.equals(localState) || Image.State.FAILED.equals(localState)) &&
			 Image.State.UNKNOWN.equals(remoteState)) return Image.State.FAILED;
		
		if ( Image.State.DELETING.equals(localState) &&
			!(Image.State.FAILED.equals(remoteState) ||  Image.State.UNKNOWN.equals(remoteState) )) return Image.State.DELETING;
			
		return remoteState;
		
	}

	/**
	 * Picks at most one event, using the first rule that matches: entering FAILED gives
	 * IMAGE_SNAPSHOT_FAIL, entering UNKNOWN gives IMAGE_NOT_FOUND, CAPTURING to OK gives
	 * IMAGE_SNAPSHOT_COMPLETE, and UNKNOWN to OK gives IMAGE_DISCOVERY. Other moves, such as
	 * DELETING to OK, send nothing.
	 */
	private void logImageStateChange (Image.State oldState, Image.State newState, Image localImage ) {
		if (oldState == null || newState == null) return;  //fail safe is to log nothing
		
		ImageEvent e = null;
		
		if (!oldState.equals(Image.State.FAILED) && newState.equals(Image.State.FAILED)) {  //FIXME remove with obsolesence of ImageEvent.IMAGE_SNAPSHOT_FAIL
			e = new ImageEvent(localImage, ImageEvent.Action.IMAGE_SNAPSHOT_FAIL, CFSContext.SYSTEM_CONTEXT);
		} else if ( !oldState.equals(Image.State.UNKNOWN) && newState.equals(Image.State.UNKNOWN)) {
			e = new ImageEvent(localImage, ImageEvent.Action.IMAGE_NOT_FOUND, CFSContext.SYSTEM_CONTEXT);
		} else if ( oldState.equals(Image.State.CAPTURING) &&  newState.equals(Image.State.OK)) {
			e = new ImageEvent(localImage, ImageEvent.Action.IMAGE_SNAPSHOT_COMPLETE, CFSContext.SYSTEM_CONTEXT);
		} else if ( oldState.equals(Image.State.UNKNOWN) && newState.equals(Image.State.OK)) {
			e = new ImageEvent(localImage, ImageEvent.Action.IMAGE_DISCOVERY, CFSContext.SYSTEM_CONTEXT); //FIXME change to IMAGE_DISCOVERY_SUCCESSFUL
		}
		
		// The state is set before notifying so listeners see the new state; with a null state the
		// method returns early and the caller sets the state itself.
		localImage.setState(newState);
		
		if(e != null){
			this.eventSource.notifyListeners(e);
		}
		
	}

	/**
	 * Null and the text UNDEFINED, in any letter case, count as unset; an empty string counts as
	 * defined.
	 */
	private boolean isValueDefined (String value) {
		if ( value != null && ! value.equalsIgnoreCase("UNDEFINED") ) return true;
		return false;
	}
	
	/**
	 * Reads the image again from the store and checks its stored flag against the exact text
	 * isBackup, so the caller's own copy of the flag is ignored. A null image, or one not in the
	 * store, is not a backup.
	 */
	private boolean isBackup(Image image){
		ImageStore imageManager = ImageLibraryServicesFactoryImpl.newImageStore();
		if(image != null){
	        Image managedImage =  imageManager.getImageByCloudID(image.getCloudId());
	        /* another safety check - if managedImage is null it's because backup deletion has already occurred */
	        if (managedImage != null) {
		        String val = managedImage.getIsBackup();
	        
		        if("isBackup".equals(val)){
			        return true;
		        }
	        }	
		}
		return false;
	}

	/**
	 * Follows one of three paths: backup images, stored images already in DELETING, and everything
	 * else. A backup with no Backup record, or with a record in DELETING, has its stored image
	 * deleted outright with no event. Any other backup record and its image are marked UNKNOWN and
	 * kept.
	 */
	private void deleteImage(Image image){	
		ImageStore imageManager = ImageLibraryServicesFactoryImpl.newImageStore();
		Image skcImage = imageManager.getImageByCloudID(image.getCloudId());

		if(isBackup(image)){
			Backup backup = imageManager.getBackupByCloudID(image.getCloudId());
			if(backup == null) {
				Image deletedImage = imageManager.getImageByCloudID(image.getCloudId());
				imageManager.deleteImage(deletedImage.getId());
				return;
			}
			if (Backup.Status.DELETING.equals(backup.getStatus())) {
				imageManager.deleteBackup(backup);
				Image deletedImage = imageManager.getImageByCloudID(image.getCloudId());
				imageManager.deleteImage(deletedImage.getId());
				return;
			}

			backup.setStatus(Backup.Status.UNKNOWN);
			imageManager.saveBackup(backup);
			
			skcImage.setState(Image.State.UNKNOWN);
			imageManager.save(skcImage);

		} else if ( skcImage != null && Image.State.DELETING == skcImage.getState()) {
			/* Removal of the image and its copies is guarded by the shared write lock. */
						this.writeLock.acquireNonExclusive();
						try {
						// The master is removed first, then each of its copies, and every removal
						// sends its own IMAGE_DELETION event.
						removeImage(skcImage);
						removeCopiedImages(skcImage);
						} finally {
						this.writeLock.releaseNonExclusive();
						}
			return;
		} else {
			// An image that is not being deleted is kept and shown as UNKNOWN through updateImage,
			// which does nothing if the store lacks the image.
			image.setState(Image.State.UNKNOWN);
			updateImage(image);
			return;
		}
	}
	/**
	 * Utility method to remove the images copied from a master image
	 * @param master
	 */
	private void removeCopiedImages(Image master) {
		ImageStore imageManager = ImageLibraryServicesFactoryImpl.newImageStore();
		// Each copy goes through removeImage, so its OVA file and store record are removed and an
		// event is sent for it.
		List<Image> copiedImageList = imageManager.getCopiedImagesByCloudID(master.getCloudId());
		for ( Image copiedImage : copiedImageList) {
			removeImage(copiedImage);
		}
		
	}
	
	/*
	   Delete an image from CFS.
	 */
	private void removeImage(Image image) {
		// Deletes the image's OVA file if it has one, then the store record, then announces
		// IMAGE_DELETION. A failed file delete only logs a warning, and the record is still
		// removed.
		ImageStore imageManager = ImageLibraryServicesFactoryImpl.newImageStore();
		Log.getInstance().fine(new StringBuilder("Known image \"").append(image.getName())
                                   .append("\" is no longer in the Cloud and will be removed from ")
                                   .append(ProductInfo.getInstance().getShortname()).append(" too.").toString());
			File ova = image.getOva();
			
			if (ova != null) {
				if (ova.delete()) {
					Log.getInstance().fine(new StringBuilder("Removed OVA for image \"")
                                                   .append(image.getName()).append("\"").toString());
				} else {
					Log.getInstance().warning(
                                            Messages.getInstance().getDetailedMessage("log.warning.imagelibraryserviceimpl.couldnot.remove.ova", new Object[]{image.getName(),ova.getAbsolutePath()})
                                        );
				}
			}
			imageManager.deleteImage(image.getId());
			ImageEvent e = new ImageEvent(image, ImageEvent.Action.IMAGE_DELETION, CFSContext.SYSTEM_CONTEXT);
			this.eventSource.notifyListeners(e);
	}
	
	/**
	 * Must be called before notify receives anything, since it registers this object with the
	 * cloud.
	 */
	public void start() {
		cloud.registerImageEventListener(this);
		
	}

	@Override
	public void notify(ImageEvent event) {
		// Null events are ignored. Actions not listed below, such as IMAGE_DISCOVERY, fall to the
		// default case and are dropped.
		if(event == null){
			return;
		}
		Image image = event.getEventSource();
		switch(event.getAction()){
		case IMAGE_DELETION:
			deleteImage(image);
			break;
		case IMAGE_CREATION:
			createImage(image);
			break;
		case IMAGE_UPDATE:
			updateImage(image);
			break;
		case IMAGE_SNAPSHOT_FAIL:
			captureFailed(image);
			break;
		case IMAGE_SNAPSHOT_COMPLETE:
			captureComplete(image);
			break;
		default:
			break;
		}
	}

	@Override
	public Class<ImageEvent> getEventClass() {
		// Tells the event source which event type this listener accepts.
		return ImageEvent.class;
	}

	@Override
	public void refresh() {
        // A full pull is delegated to a new ImageRefreshDelegate built with the same cloud and
        // event sources; this class itself handles only pushed events.
        ImageRefreshDelegate delegateForInit = new ImageRefreshDelegate(this.cloud,this.eventSource,this.cloudEventSource);
		delegateForInit.refresh();
	}
	
}
