package com.ibm.cfs.services.base.listeners;

import com.ibm.cfs.app.services.EventServicesFactory;
import com.ibm.cfs.app.services.ProjectServicesFactory;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.core.resources.events.VolumeSnapshotEvent;
import com.ibm.cfs.services.base.factories.impl.internal.EventServicesFactoryImpl;
import com.ibm.cfs.services.base.factories.impl.internal.ProjectServicesFactoryImpl;
import com.ibm.cfs.services.base.internal.EventLogger;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The listener is used when a volume snapshot event takes place to notify the
 * user/project members.
 */
public class VolumeSnapshotEventListener implements EventListener<VolumeSnapshotEvent> {
    /**
     * Factory for the event services used to log events
     */
    private EventServicesFactory eventServicesFactory;
    /**
     * Listeners need to retrieve project info associated with volume. 
     * This info cannot be taken directly out of the volumeSnapshot, as its Project
     * reference is possibly out of date. 
     */
    private ProjectServicesFactory projectServicesFactory;
    
    private EventLogger eventLogger;
    
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    
    /**
     * Same flow as the volume listener, but snapshot events never send notifications; every listed
     * action is only logged. A null event source raises IllegalArgumentException.
     */
    @Override
    public void notify(VolumeSnapshotEvent event) {
        // check validity of argument
        if (event.getEventSource() == null) {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.volumeeventlistener.no.event.source"));
        }

        // get your service factories
        try {
            // If either factory cannot be obtained, the event is not logged at all.
            eventServicesFactory = EventServicesFactoryImpl.getBuilder().getInstance();
            projectServicesFactory = ProjectServicesFactoryImpl.getBuilder().getInstance();
        } catch (Exception e) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.volumeeventlistener.disable.logging", new Object[] {
                       e.getMessage(),
            }));
            // The event is dropped after a warning instead of propagating the failure.
            return;
        }
        
        // initialize event logging, which will have the functionality for
        // writing events
        eventLogger = new EventLogger(eventServicesFactory.newEventServices(
                                                                            event.getContext()),
                                      event.getContext());

        // ids of the users involved in the event
        Collection<String> allIds = new ArrayList<String>();
        
        // resources the event is logged against
        Resource[] participants = new Resource[] { (Resource)event.getEventSource(),
				event.getEventSource().getProject(),
				event.getEventSource().getCloudInfo() };
        // the acting user
        allIds.add(event.getContext().getUser().getName());

        // Every listed action takes the same logging path with its own message key. Unlisted
        // actions are ignored.
        switch (event.getAction()) {
	        case VOLUME_SNAPSHOT_CREATION:                
	            logVolumeSnapshotEvent(event, "volume.snapshot.created", participants);
	            break;
	        case VOLUME_SNAPSHOT_DELETION:                
	            logVolumeSnapshotEvent(event, "volume.snapshot.deleted", participants);
	            break;
	        case VOLUME_SNAPSHOT_ERROR:                
	            logVolumeSnapshotEvent(event, "volume.snapshot.general.error", participants);
	            break;
	        case VOLUME_SNAPSHOT_CREATION_ERROR:                
	            logVolumeSnapshotEvent(event, "volume.snapshot.created.error", participants);
	            break;
	        case VOLUME_SNAPSHOT_DELETION_ERROR:                
	            logVolumeSnapshotEvent(event, "volume.snapshot.deleted.error", participants);
	            break;            
            default:
                break;
        }
    }

    /**
     * A snapshot without a project is logged as a user event only. Otherwise the project is
     * reloaded by cloud id and its members become the audience.
     */
    private void logVolumeSnapshotEvent(VolumeSnapshotEvent event, String msg, Resource[] participants) {
    	VolumeSnapshot volSnapShot = event.getEventSource();
        Project currentProject = volSnapShot.getProject();

        // at times volume might not be associated with any project. Do not attempt to log
        // event for project in such cases
        if (volSnapShot == null || currentProject == null) {
        	// Without a project there are no members to address, so only the user-level log is
        	// written.
        	eventLogger.logUserEvent(msg, participants);
        	return;
        }
    	
        // reload the project, as the snapshot's reference may be out of date
        currentProject = projectServicesFactory.newProjectServices(event.getContext())
                 .getProjectByCloudId(currentProject.getCloudId());
        // all project members receive the event
        Collection<String> projUserIds = User.getUserIds(currentProject.getMembers());
        // If the project is public, notify also domain users
        if (currentProject.isPublicProject()) {
            // For a public project, every user of its domain is added after the project members.
            projUserIds.addAll(User.getUserIds(currentProject.getDomain().getUsers()));
        }
        eventLogger.logEvent(msg, projUserIds, participants);
    }

	@Override
	public Class<VolumeSnapshotEvent> getEventClass() {
		return VolumeSnapshotEvent.class;
	}

    @Override
    public String toString() {
        return MESSAGES.getString("tostring.volumesnapshoteventlogginglistener");
    }
	
}
