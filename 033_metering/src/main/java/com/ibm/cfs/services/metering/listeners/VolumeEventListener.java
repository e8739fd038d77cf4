package com.ibm.cfs.services.metering.listeners;

import com.ibm.cfs.app.services.MeteringServices;
import com.ibm.cfs.app.services.MeteringServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.events.VolumeEvent;
import com.ibm.cfs.services.metering.MeteringUtil;
import com.ibm.cfs.services.metering.delegates.impl.internal.MeteringVolumeRefreshDelegate;
import com.ibm.cfs.services.metering.factories.impl.interal.MeteringServicesFactoryImpl;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.internal.Messages;
import com.ibm.cfs.services.metering.persistence.cache.MetricCache;
import com.ibm.cfs.services.metering.tasks.ProcessMeteringVolumeTask;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Date;

/**
 * This is a volume event listener. It is notified of volume creation, deletion, attach,
 * detach, and update events. These events are analyzed, stored in the DB and cached
 * locally if necessary. 
 */
public class VolumeEventListener implements EventListener<VolumeEvent> {

    private final static LocalizedMessages MESSAGES = Messages.getInstance();
    private static final MeteringServicesFactory METERING_FACTORY = new MeteringServicesFactoryImpl();
    /**
     * Shared volume cache. Every handler below reads or changes it, and notify writes it to file
     * only after a handler succeeds.
     */
    private static final MetricCache cache=MetricCache.getVolumeCacheInstance();
	
	/**
     * Returns a new instance of volume event listener.
     */
    public VolumeEventListener() {
        super();       
    }

    @Override
    public void notify(VolumeEvent event) {


    	if( !MeteringUtil.isMeteringEnabled() ) { return; }

        // Assumes the event is not null and its source is a Volume; any other source type fails
        // the cast.
        Volume volume = event.getEventSource();

        if(volume == null) {
        	Log.getInstance().warning( MESSAGES.getDetailedMessage("log.warning.metering.listener.event.resource.invalid")); //$NON-NLS-1$
        	return;
        }        

		// Each handler runs while holding the ProcessMeteringVolumeTask semaphore, so it never
		// overlaps other holders. The release in finally frees it even when the handler throws.
		try {
			switch (event.getAction()) {
			case VOLUME_CREATION:
				ProcessMeteringVolumeTask.acquireSemaphore();
				try{
					volumeAllocation(volume);
				}	finally {
					ProcessMeteringVolumeTask.releaseSemaphore();
				}								
				break;
			case VOLUME_DELETION:
				ProcessMeteringVolumeTask.acquireSemaphore();
				try{
					volumeDeletion(volume);
				}	finally {
					ProcessMeteringVolumeTask.releaseSemaphore();
				}								
				break;
			case VOLUME_CREATION_ERROR:
				ProcessMeteringVolumeTask.acquireSemaphore();
				try{
					volumeErroneousAllocation(volume);
				}	finally {
					ProcessMeteringVolumeTask.releaseSemaphore();
				}									
				break;
			// Attach, detach, update and their error actions are all handled as an update: close
			// the cached record and open a new one if the values changed.
			case VOLUME_DETACH:
			case VOLUME_DELETION_ERROR:
			case VOLUME_UPDATE:
			case VOLUME_ATTACH:
			case VOLUME_DETACH_ERROR:
			case VOLUME_UPDATE_ERROR:
			case VOLUME_ATTACH_ERROR:
				ProcessMeteringVolumeTask.acquireSemaphore();
				try{
					volumeUpdate( volume );
				}	finally {
					ProcessMeteringVolumeTask.releaseSemaphore();
				}								
				break;
			case VOLUME_ERROR:
				ProcessMeteringVolumeTask.acquireSemaphore();
				try{
					volumeErroneousUpdate(volume);
				}	finally {
					ProcessMeteringVolumeTask.releaseSemaphore();
				}												
				break;
			// Unknown actions change nothing, but still reach the cacheToFile call below.
			default:
				break;
			}
		} catch(DeploymentException e){
			// On any failure, notify logs and returns without writing the cache file.
			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.metering.task.stats.service.not.available") ); //$NON-NLS-1$
			return;
		} catch(Exception e){
			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.metering.listener.event.store.error",e.getLocalizedMessage() ) ); //$NON-NLS-1$
			return;
		}

		//sync cache file with DB as any of the above actions have modified MetricCache
		cache.cacheToFile();		
    }    

    /**
     * Prepare and store an erroneous allocation event
     * @param volume
     * @throws DeploymentException
     */
    private void volumeErroneousAllocation(Volume volume) throws DeploymentException{
    	// The event counts as a duplicate only when the volume is cached and its metric values
    	// match the cached ones.
    	MetricInfo metricInfo=MeteringVolumeRefreshDelegate.createVolumeMetricInfo(volume);
    	if(cache.isCached(volume.getId()) ){
    		MetricInfo cacheMetricInfo=cache.getMetricInfo(volume.getId());
    		if(isDuplicatedEvent(metricInfo, cacheMetricInfo)){
    			return;
    		}    			
        	cacheMetricInfo.setEndDateTime(new Date( System.currentTimeMillis()));
        	updateMetricInfo(cacheMetricInfo, true);
    	}
    	clearMetricInfoId(metricInfo);
    	storeMetricInfo(metricInfo);
    }
    
    /**
     * Stores the creation event.
     * @param volume
     * @throws DeploymentException
     */
    private void volumeAllocation(Volume volume) throws DeploymentException{
    	String vid=volume.getId();
    	// A cached id means the creation was already recorded.
    	if(cache.isCached(vid)){
    		//cache already has the entry, dont create duplicate
    		return;
    	}
    	//a volume still being created is skipped here and picked up by a later sweep
    	if(MeteringVolumeRefreshDelegate.isVolumeReadyForCollection(volume)){
        	MetricInfo metricInfo=MeteringVolumeRefreshDelegate.createVolumeMetricInfo(volume);
        	storeMetricInfo(metricInfo);        	
    	}
    }    
    
    /**
     * Closes and removes the cached metric of a deleted volume;
     * volumes that are not cached are ignored.
     * @param volume
     * @throws DeploymentException
     */
    private void volumeDeletion(Volume volume) throws DeploymentException{
    	// getVolumeID falls back to the resource id inside the cloud UID when the volume has no
    	// id.
    	String vid=getVolumeID(volume);
    	if(cache.isCached(vid)){
    		MetricInfo cacheMetricInfo=cache.getMetricInfo(vid);
        	// Setting the end time closes the record. Passing true to updateMetricInfo also
        	// removes it from the cache.
        	cacheMetricInfo.setEndDateTime(new Date( System.currentTimeMillis()));
        	updateMetricInfo(cacheMetricInfo, true);
    	}	
    }

    /**
     * Prepare the event/metric info and send it for storage/cache.
     * If the event is duplicate, then ignore
     * @param volume
     * @throws DeploymentException
     */
    private void volumeUpdate(Volume volume) throws DeploymentException{
       	String vid=getVolumeID(volume);
    	// Uncached volumes are ignored, since there is no open record to close.
    	if(cache.isCached(vid)){
    		MetricInfo cacheMetricInfo=cache.getMetricInfo(vid);
    		MetricInfo metricInfo=MeteringVolumeRefreshDelegate.createVolumeMetricInfo(volume);
    		if(isDuplicatedEvent(metricInfo, cacheMetricInfo)){
    			return;    			
    		}
        	// Order matters. The old record is closed and uncached before the new one is stored.
        	// If both carry the same object id, storing first would let unCache remove the new
        	// entry.
        	cacheMetricInfo.setEndDateTime(new Date( System.currentTimeMillis()) );
        	updateMetricInfo(cacheMetricInfo, true);    		
        	storeMetricInfo(metricInfo);
    	}    	
    }
    
    /**
     * This method stores an erroneous update event however if a
     * cached metric exists, then treat it as an update event and
     * add it to the DB.
     * 
     * @param volume
     * @throws DeploymentException
     */
    private void volumeErroneousUpdate(Volume volume) throws DeploymentException{
    	// A cached volume goes through the normal update path. Otherwise a new record is stored.
    	String vid=getVolumeID(volume);
    	if(cache.isCached(vid)){
    		volumeUpdate(volume);
    	}else{
        	MetricInfo metricInfo=MeteringVolumeRefreshDelegate.createVolumeMetricInfo(volume);
        	storeMetricInfo( metricInfo );    		
    	}
    }
    
    private String getVolumeID(Volume volume){
	   	String vid=volume.getId();
    	// The fallback applies only when the id is missing and a cloud id exists, so the result
    	// may still be null.
    	if(vid==null && volume.getCloudId()!=null){
    		vid = UIDUtil.getResourceIdFromUid( volume.getCloudId() );
    	}
    	return vid;    	
    }
    
    private boolean isDuplicatedEvent(MetricInfo metricInfo,MetricInfo cacheMetricInfo){
    	return MeteringUtil.isMetricValuesEqual(metricInfo,cacheMetricInfo);
    }
    
    private void storeMetricInfo(MetricInfo metricInfo) throws DeploymentException{
    	//event could have dup id's on metrics etc., clear them...
    	clearMetricInfoId(metricInfo);
    	MeteringServices meteringServices = METERING_FACTORY.newMeteringServices(CFSContext.getThreadContext());
    	// Every stored record is open: it starts now and has no end date. It is cached only after
    	// addMetricInfo returns, so a failed store leaves the cache unchanged.
    	metricInfo.setStartDateTime(new java.util.Date( System.currentTimeMillis() ));
    	metricInfo.setEndDateTime(null);
    	meteringServices.addMetricInfo(metricInfo,true);
    	cache.cache( metricInfo.getObjectId(), metricInfo );    	
    }
    
    private void updateMetricInfo(MetricInfo metricInfo, boolean volumeDeleted) throws DeploymentException{
    	MeteringServices meteringServices = METERING_FACTORY.newMeteringServices(CFSContext.getThreadContext());
    	meteringServices.updateMetricInfo(metricInfo,volumeDeleted);
    	// Only a close with volumeDeleted set removes the entry from the cache; every caller here
    	// passes true.
    	if(volumeDeleted){
    		cache.unCache(metricInfo.getObjectId());
    	}
    }
    
    private void clearMetricInfoId(MetricInfo metricInfo){
    	//event/volume could have dup id's on metrics etc., clear them...
    	metricInfo.setId( null);
    	for(MetricValue metricValue : metricInfo.getMetricValues()){
    		metricValue.setId(null);
    	}    	
    }

    @Override
    public Class<VolumeEvent> getEventClass() {
        return VolumeEvent.class;
    }
}
