/*
 * Reacts to cloud configuration events. It starts background refreshes of a cloud's deployments
 * and images, and also of volumes and volume snapshots for OpenStack clouds. It also holds off the
 * four background tasks while a cloud is removed. Removal takes two events: CLOUD_REMOVE takes the
 * semaphore of each of the four tasks and CLOUD_REMOVE_COMPLETE gives them back, so the two events
 * must arrive in that order. Every refresh runs on its own new thread, so notify returns without
 * waiting for it.
 */
package com.ibm.cfs.services.cloud.listeners;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.ImageLibraryServicesFactory;
import com.ibm.cfs.app.services.VolumeServices;
import com.ibm.cfs.app.services.VolumeServicesFactory;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.services.cloud.delegates.VolumeRefreshDelegateFactory;
import com.ibm.cfs.services.cloud.factories.impl.internal.DeploymentServicesFactoryImpl;
import com.ibm.cfs.services.cloud.factories.impl.internal.ImageLibraryServicesFactoryImpl;
import com.ibm.cfs.services.cloud.factories.impl.internal.VolumeServicesFactoryImpl;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.cloud.tasks.internal.ExpiredWorkloadDeleteTask;
import com.ibm.cfs.services.cloud.tasks.internal.ProcessDeploymentExpirationTask;
import com.ibm.cfs.services.cloud.tasks.internal.RefreshDeploymentsTask;
import com.ibm.cfs.services.cloud.tasks.internal.RefreshImagesTask;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class CloudConfigurationEventListener implements
        EventListener<CloudConfigurationEvent> {
    /**
     * Compared without regard to case against the event source's cloud type. Only a match gets
     * volume refreshes and any refresh on resume.
     */
    private static final String OPEN_STACK = "OpenStack";

    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    
    VolumeRefreshDelegateFactory volumeRefDel = null;

    @Override
    public Class<CloudConfigurationEvent> getEventClass() {
        return CloudConfigurationEvent.class;
    }

    @Override
    public void notify(final CloudConfigurationEvent event) {
        // A null event or source is rejected before the switch, because the refresh branches read
        // the source's cloud type.
        if (event == null || event.getEventSource() == null) {
            throw new IllegalArgumentException(
                    MESSAGES.getString("illegal.argument.exception.cloudconfigurationeventlistener.no.event.source")); //$NON-NLS-1$
        }
        
        final CloudConfigurationEvent evt = event;

        // An action with no case here is ignored.
        switch (event.getAction()) {
        // A freshly loaded cloud is always refreshed, whatever the sync mode is.
        case CLOUD_LOADED:
        	startRefresh(evt);
            break;

        case CLOUD_REMOVE:
        	// taken counts the semaphores already held and fixes the order: deployments, images,
        	// expired-workload deletion, expiration processing. After an interrupt the loop
        	// resumes at the first semaphore not yet held, so none is acquired twice. For example,
        	// an interrupt while waiting on the images semaphore leaves taken at 1, and the next
        	// pass starts there.
        	int taken = 0;
        	// The interrupt is only remembered here, and the loop keeps waiting until all four
        	// semaphores are held.
        	boolean interrupted = false;
        	while (taken < 4) {
        	try {
				if (taken == 0) { RefreshDeploymentsTask.acquireSemp(); taken++; }
	    		if (taken == 1) { RefreshImagesTask.acquireSemp(); taken++; }
	    		if (taken == 2) { ExpiredWorkloadDeleteTask.acquireSemp(); taken++; }
				if (taken == 3) { ProcessDeploymentExpirationTask.acquireSemp(); taken++; }
			} catch (InterruptedException e) {
				interrupted = true;
				Log.getInstance().fine(
						"Thread interrupted when waiting for the background tasks semaphore to delete the cloud. " + e.getLocalizedMessage());
			}
        	}
        	// The interrupt status is put back on the thread once all four semaphores are held, so
        	// callers can still see it.
        	if (interrupted) {
        		Thread.currentThread().interrupt();
        	}
        	break;

        case CLOUD_REMOVE_COMPLETE:
        	// Releases the four semaphores taken by CLOUD_REMOVE in the same order. It does not
        	// check that they were taken, so this event must only follow that one.
        	RefreshDeploymentsTask.releaseSemp();
    		RefreshImagesTask.releaseSemp();
    		ExpiredWorkloadDeleteTask.releaseSemp();
			ProcessDeploymentExpirationTask.releaseSemp();
            break;
            
        case CLOUD_RESUME:
            // On resume, a refresh starts only under push sync and only for OpenStack clouds;
            // under polling nothing is started here.
            if(isPush()) {
                String cloudType = event.getEventSource().getCloudType();
                if (cloudType.equalsIgnoreCase(OPEN_STACK)) {
                	startRefresh(evt);
                }
            }
            break;

        case CLOUD_SWITCH:
    		// Unlike startRefresh, a switch refreshes only deployments and images. Each thread
    		// first waits for the matching task's semaphore, so a refresh cannot overlap that
    		// background task or a cloud removal that holds it.
    		Thread deploymentRefresh = new Thread(new Runnable() {
    			@Override
    			public void run() {
    				// held lets the finally block release only a semaphore this thread actually
    				// acquired. An interrupt while waiting leaves held false and skips the
    				// refresh.
    				boolean held = false;
    				try {
    					RefreshDeploymentsTask.acquireSemp();
    					held = true;
    					DeploymentServicesFactory deploymentServiceFactory = new DeploymentServicesFactoryImpl();
    		        	DeploymentServices deployServices = deploymentServiceFactory.newDeploymentServices(evt.getContext(), evt.getCloud(), true);		            	
    					deployServices.refresh();	            					
    				} catch (InterruptedException e) {
    					Log.getInstance().fine(
    							"Thread interrupted when waiting for the deployment refresh semaphore. " + e.getLocalizedMessage());
    				} finally {
    					if (held) {
    						RefreshDeploymentsTask.releaseSemp();
    					}
    				}
    			}
    		});
    		
    		Thread imageRefresh = new Thread(new Runnable() {
    			@Override
    			public void run() {
    				boolean held = false;
    				try {
    					RefreshImagesTask.acquireSemp();
    					held = true;
    					ImageLibraryServicesFactory imageServiceFactory = new ImageLibraryServicesFactoryImpl();
    		        	ImageLibraryServices imageServices = imageServiceFactory.newImageLibraryServices(evt.getContext(), evt.getCloud(), true);		            	
    					imageServices.refresh();
    				} catch (InterruptedException e) {
    					Log.getInstance().fine(
    							"Thread interrupted when waiting for the image refresh semaphore. " + e.getLocalizedMessage());
    				} finally {
    					if (held) {
    						RefreshImagesTask.releaseSemp();
    					}
    				}
    			}    			  
    		});
    		
        	// Both threads are started and notify returns at once, so the two refreshes run at the
        	// same time.
        	deploymentRefresh.start();
        	imageRefresh.start();		            	
			break;
        }
    }

    @Override
    public String toString() {
        return MESSAGES.getString("toString.cloudconfigurationeventlistener"); //$NON-NLS-1$
    }

    /**
     * whether the sync is done by push
     * @return true if the sync is done by push, false if it is done by polling
     */
	private boolean isPush() {
		// Reads the sync mode from the deployment config and defaults to push when the property is
		// absent.
		String syncManner = ConfigFileManager.getInstance().deploymentConfig()
				.getProperty("com.ibm.cfs.cloud.sync", "push"); //$NON-NLS-1$
		// Any value other than exactly "poll" or "push" also falls back to push, so "Poll" or
		// "pull" counts as push. Only exactly "poll" makes this return false.
		if (!"poll".equals(syncManner) && !"push".equals(syncManner)) { //$NON-NLS-1$ //$NON-NLS-2$
			syncManner = "push"; //$NON-NLS-1$
		}
		return "push".equals(syncManner); //$NON-NLS-1$
	}    
    
    /**
     * Each thread builds its own service from the event's context and cloud. Unlike CLOUD_SWITCH,
     * no semaphore is taken here, so these refreshes can run alongside the background tasks.
     */
    private void startRefresh(final CloudConfigurationEvent evt) {	

		Thread deploymentRefresh = new Thread(new Runnable() {
			@Override
			public void run() {
				DeploymentServicesFactory deploymentServiceFactory = new DeploymentServicesFactoryImpl();
	        	DeploymentServices deployServices = deploymentServiceFactory.newDeploymentServices(evt.getContext(), evt.getCloud(), true);	            	
				deployServices.refresh();
			}
		});
		
		Thread imageRefresh = new Thread(new Runnable() {
			@Override
			public void run() {
				ImageLibraryServicesFactory imageServiceFactory = new ImageLibraryServicesFactoryImpl();
	        	ImageLibraryServices imageServices = imageServiceFactory.newImageLibraryServices(evt.getContext(), evt.getCloud(), true);	            		            	
				imageServices.refresh();
			}			  
		});	
		
		Thread volumeRefresh = new Thread(new Runnable() {
			@Override
			public void run() {
				VolumeServicesFactory volumeServiceFactory = new VolumeServicesFactoryImpl();
	        	VolumeServices volumeServices = volumeServiceFactory.newVolumeServices(evt.getContext(), evt.getCloud());	            		            	
	        	volumeServices.refresh();
			}			  
		});	
		
		Thread volumeSnapshotRefresh = new Thread(new Runnable() {
			@Override
			public void run() {
				VolumeServicesFactory volumeServiceFactory = new VolumeServicesFactoryImpl();
	        	VolumeServices volumeSnapshotServices = volumeServiceFactory.newVolumeSnapshotServices(evt.getContext(), evt.getCloud());	            		            	
	        	volumeSnapshotServices.refresh();
			}			  
		});			
		
        String cloudType = evt.getEventSource().getCloudType();
        
        // All four threads are built, but the two volume threads are started only for OpenStack;
        // other cloud types leave them unstarted.
        if (cloudType.equalsIgnoreCase(OPEN_STACK)) {
        	volumeRefresh.start();
        	volumeSnapshotRefresh.start();
        }
    	
	    // Deployment and image refreshes start for every cloud type.
	    deploymentRefresh.start();
	    imageRefresh.start();	    
    }
}
