package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.events.VolumeEvent;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.cloud.delegates.RefreshDelegate;
import com.ibm.cfs.services.cloud.factories.impl.internal.VolumeServicesFactoryImpl;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Delegate for updating volumes by push. 
 */
public class VolumeRefreshDelegateByPush implements EventListener<VolumeEvent>, RefreshDelegate {

    private final EventSource<VolumeEvent> eventSource;
    private Cloud cloud;

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * Constructor
     * @param cloud the cloud to listen to
     * @param eventSource the source used to dispatch volume events
     */
    public VolumeRefreshDelegateByPush(Cloud cloud, EventSource<VolumeEvent> eventSource) {
    	this.cloud = cloud;
        this.eventSource = eventSource;
    }
    
	/**
	 * Nothing to poll; updates arrive only through the listener that start() registers.
	 */
	@Override
	public void refresh() {
	}

	/**
	 * No events reach this delegate until this is called.
	 */
	public void start() {
		cloud.registerVolumeEventListener(this);
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void notify(VolumeEvent event) {

		// A null event is ignored, while an event with no source is rejected below.
		if (event == null) return;
		// Assumes the event source is a Volume; any other type fails with ClassCastException.
		Volume volume = event.getEventSource();
		if (volume == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.volume.refresh.delegate.bypush.no.event.source"));
		}
		
		Log.getInstance().fine("Delegate receive event [" + event.getAction() + "] of volume [" + volume.getCloudId() + "] from adapter event source.");
		
		// Every listed action, error or not, falls through to the same sync-and-forward block;
		// unlisted actions are dropped without being forwarded.
		switch (event.getAction()) {
			case VOLUME_CREATION:
			case VOLUME_DELETION:
			case VOLUME_UPDATE:
			case VOLUME_ATTACH:
			case VOLUME_DETACH:
				
			case VOLUME_ERROR:
			case VOLUME_CREATION_ERROR:
			case VOLUME_DELETION_ERROR:	
			case VOLUME_ATTACH_ERROR:	
			case VOLUME_DETACH_ERROR:
			case VOLUME_UPDATE_ERROR:

				// Replace metadata in volume with those in local database. 
				SyncVolumeLocalUserId(volume);
				// Both syncs change the received volume in place, so the forwarded event carries
				// the local owner and project.
				SyncVolumeLocalProjectId(volume);
			
				// Need to change the call context to system while we are dispatching the event.
				VolumeEvent e = new VolumeEvent(volume, event.getAction(), CFSContext.SYSTEM_CONTEXT);
				eventSource.notifyListeners(e);
		}
	}
	
	/**
	 * When cloud send us the volume, its owner is the user's remote ID.
	 * Replace that with the local DB user. 
	 * 
	 * @param volume
	 * @return the same volume
	 */
	private Volume SyncVolumeLocalUserId(Volume volume) {
		if (volume != null) {
			// Replace owner id with DB user.
			UserStore userManager = VolumeServicesFactoryImpl.newUserStore();
			User owner = volume.getOwner();
			if ((owner != null) && (owner.getCloudId() != null)) {
			  	User sceOwner = userManager.getUserByCloudId(owner.getCloudId());
			   	// The lookup result is set without checking it, so the volume's owner becomes
			   	// whatever the store returns for that cloud ID.
			   	volume.setOwner(sceOwner);
			}
		}
		
		return volume;
	}

	/**
	 * When cloud send us the volume, its project is the project's remote ID.
	 * Replace that with the local DB project. 
	 * 
	 * @param volume
	 * @return the same volume
	 */
	private Volume SyncVolumeLocalProjectId(Volume volume) {
		
		if (volume != null) {
			// Replace project with DB project.
			ProjectStore projectManager = VolumeServicesFactoryImpl.newProjectStore();
			Project volCloudProj = volume.getProject();
			if ((volCloudProj != null) && (volCloudProj.getCloudId() != null)) {
				Project newProj = projectManager.getProjectByCloudId(volCloudProj.getCloudId());
				// The lookup result replaces the project unchecked, like the owner above.
				volume.setProject(newProj);
			}
		}
		
		return volume;
	}
	
	@Override
	public Class<VolumeEvent> getEventClass() {
		return VolumeEvent.class;
	}
}
