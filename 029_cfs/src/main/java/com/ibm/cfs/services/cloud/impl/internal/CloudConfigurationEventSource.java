/*
 * Forwards cloud configuration events to registered listeners, but only when the event's source is
 * a cloud group that can still be found in the store. After each listener receives the event, it
 * also gets a cloud-sync-complete event if the stored group shows both appliance and deployment
 * sync as done. Separately, a static one-permit semaphore lets callers serialize work across every
 * instance through the acquire and release methods.
 */
package com.ibm.cfs.services.cloud.impl.internal;

import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.services.cloud.factories.impl.internal.CloudGroupServicesFactoryImpl;
import com.ibm.cfs.services.cloud.internal.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class CloudConfigurationEventSource implements EventSource<CloudConfigurationEvent> {
    /**
     * Listeners are notified in the order they were added, and adding the same listener twice
     * makes it receive each event twice.
     */
    private List<EventListener<CloudConfigurationEvent>> listeners = new ArrayList<EventListener<CloudConfigurationEvent>>();
    /**
     * Static, so the single permit is shared by all instances, and at most one caller holds it at
     * a time.
     */
    private static Semaphore semp = new Semaphore(1);
   
    public void addEventListener(EventListener<CloudConfigurationEvent> listener) {
        listeners.add(listener);
    }

    public void removeEventListener(EventListener<CloudConfigurationEvent> listener) {
        // Removes only the first matching entry, and does nothing if the listener is absent.
        listeners.remove(listener);
    }

    @Override
    public void notifyListeners(CloudConfigurationEvent event) {
        if(event.getEventSource() != null && event.getEventSource() instanceof CloudGroup){
            CloudGroup cg = (CloudGroup)event.getEventSource();
            if(cg == null) {
                return;
            }
            // The stored group, not the event's copy, decides whether sync is complete, so if the
            // group is missing from the store no listener is notified at all.
            CloudGroupStore cloudGroupStore = CloudGroupServicesFactoryImpl.newCloudGroupStore();
            //get the cloud from database.
            CloudGroup cgFromDb = cloudGroupStore.getCloudGroup(cg.getId());
            if(cgFromDb == null) {
                return;
            }
            for( EventListener<CloudConfigurationEvent> listener : listeners) {
                listener.notify(event);
                //send the cloud sync done event
                if(cgFromDb.getApplianceSyncDone() != null && cgFromDb.getApplianceSyncDone() == true
                  && cgFromDb.getDeploymentSyncDone() != null && cgFromDb.getDeploymentSyncDone() == true) {
                    // Both flags must be non-null and true; for example, appliance true with
                    // deployment null sends only the original event. The new event carries the
                    // event's group and the original context.
                    CloudConfigurationEvent cloudSyncEvent = new CloudConfigurationEvent(cg, CloudConfigurationEvent.Action.CLOUD_SYNC_COMPLETE, event.getContext());
                    listener.notify(cloudSyncEvent);
                }
             }
        }else{
            // Sources that are not cloud groups reach no listener, and only a fine-level log line
            // is written.
            Log.getInstance().fine("the event source is not CloudGroup instance, will not persist the deployment/appliance synchronization done state for cloud + " +
                event.getEventSource().getName());
        }
    }
    
    /**
     * Blocks until the permit is free, and each acquire must be paired with releaseSemp or later
     * callers wait forever.
     */
    public static void acquireSemp()throws InterruptedException{
        semp.acquire();
    }
    
    public static void releaseSemp(){
        semp.release();
    }
}
