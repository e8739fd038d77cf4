/*
 * Reacts to a volume event by notifying users about successful volume actions and then recording
 * the event in the event log. Each call to notify rebuilds the service factories, the notification
 * services and the event logger, and stores them in fields that the private helpers read, so those
 * helpers only work after notify has assigned them. If a factory cannot be obtained, a warning is
 * logged and the event is dropped with no notification or log entry. A failed notification is
 * logged at fine level and never stops the event from being logged.
 */
package com.ibm.cfs.services.base.listeners;

import com.ibm.cfs.app.services.EventServicesFactory;
import com.ibm.cfs.app.services.NotificationServices;
import com.ibm.cfs.app.services.ProjectServicesFactory;
import com.ibm.cfs.app.services.exceptions.NotificationException;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.events.VolumeEvent;
import com.ibm.cfs.services.base.factories.impl.internal.EventServicesFactoryImpl;
import com.ibm.cfs.services.base.factories.impl.internal.ProjectServicesFactoryImpl;
import com.ibm.cfs.services.base.impl.internal.NotificationServicesImpl;
import com.ibm.cfs.services.base.internal.EventLogger;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The listener is used when a volume event takes place to notify the user
 * about updates.
 */
public class VolumeEventListener implements EventListener<VolumeEvent> {

    /**
     * Assigned again on every notify call rather than at construction; logVolumeEvent reads
     * projectServicesFactory, so it relies on notify having set it first.
     */
    private EventServicesFactory eventServicesFactory;
    private ProjectServicesFactory projectServicesFactory;

    /** Notification services used to notify users about events. */
    private NotificationServices notificationServices;

    /**
     * Shared localized message source for the exception text, the log messages and toString.
     */
    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * Bound to the current event's context when notify runs; logVolumeEvent writes through it.
     */
    private EventLogger eventLogger;

    @Override
    public void notify(VolumeEvent event) {

        // check validity of argument
        if (event.getEventSource() == null) {
            // Rejected before any other work because the participants array, the helpers and every
            // notification dereference the volume.
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.volumeeventlistener.no.event.source"));
        }

        // get your service factories
        try {
            // Both factories must be obtained; if either builder throws, the catch below ends the
            // call.
            eventServicesFactory = EventServicesFactoryImpl.getBuilder().getInstance();
            projectServicesFactory = ProjectServicesFactoryImpl.getBuilder().getInstance();
        } catch (Exception e) {
            // The exception message is the only argument passed to the warning text.
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.volumeeventlistener.disable.logging", new Object[] {
                       e.getMessage(),
            }));
            // Returning here means neither a notification nor an event log entry is made for this
            // event.
            return;
        }

        // A new instance per event; it is used only by the notification calls in the switch below.
        notificationServices = new NotificationServicesImpl();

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

        // Successful actions first try to notify and then log, error actions only log, and any
        // other action does nothing; the catch in each notify branch lets logging still happen
        // after a notification failure.
        switch (event.getAction()) {
            case VOLUME_CREATION:                
                try {
                    notificationServices.notifyAboutVolumeCreated(event);
                } catch (NotificationException e) {
                    // The volume owner is passed as the user to name in the message; a null owner
                    // is handled by logNotificationException.
                    logNotificationException(e,
                                             event,
                                             event.getEventSource().getOwner(),
                                             "log.warning.volumeeventlistener.unable.notify.user.created");
                }               
                // Runs whether or not the notification above succeeded.
                logVolumeEvent(event, "volume.created", participants);
                break;
            case VOLUME_DELETION:
                try {
                    notificationServices.notifyAboutVolumeDeleted(event);
                } catch (NotificationException e) {
                    logNotificationException(e,
                                             event,
                                             event.getEventSource().getOwner(),
                                             "log.warning.volumeeventlistener.unable.notify.user.deleted");
                }                
                logVolumeEvent(event, "volume.deleted", participants);
                break;
            case VOLUME_UPDATE:
                try {
                    notificationServices.notifyAboutVolumeResized(event);
                } catch (NotificationException e) {
                    logNotificationException(e,
                                             event,
                                             event.getEventSource().getOwner(),
                                             "log.warning.volumeeventlistener.unable.notify.user.resized");
                }                
                logVolumeEvent(event, "volume.resized", participants);
                break;
            case VOLUME_ATTACH:
                try {
                    notificationServices.notifyAboutVolumeAttached(event);
                } catch (NotificationException e) {
                    logNotificationException(e,
                                             event,
                                             event.getEventSource().getOwner(),
                                             "log.warning.volumeeventlistener.unable.notify.user.attached");
                }                
                logVolumeEvent(event, "volume.attached", participants);
                break;
            case VOLUME_DETACH:                
                try {
                    notificationServices.notifyAboutVolumeDetached(event);
                } catch (NotificationException e) {
                    logNotificationException(e,
                                             event,
                                             event.getEventSource().getOwner(),
                                             "log.warning.volumeeventlistener.unable.notify.user.detached");
                }                
                logVolumeEvent(event, "volume.detached", participants);
                break;
            case VOLUME_ERROR:                
                // Error actions skip notification entirely and are only recorded in the event log.
                logVolumeEvent(event, "volume.general.error", participants);
                break;
            case VOLUME_CREATION_ERROR:                
                logVolumeEvent(event, "volume.created.error", participants);
                break;
            case VOLUME_DELETION_ERROR:                
                logVolumeEvent(event, "volume.deleted.error", participants);
                break;
            case VOLUME_ATTACH_ERROR:                
                logVolumeEvent(event, "volume.attached.error", participants);
                break;
            case VOLUME_DETACH_ERROR:                
                logVolumeEvent(event, "volume.detached.error", participants);
                break;
            case VOLUME_UPDATE_ERROR:                
                logVolumeEvent(event, "volume.resized.error", participants);
                break;
            // Actions not listed above produce neither a notification nor a log entry.
            default:
                break;
        }
    }

    /**
     * When the volume has no project, the event is logged for the acting user only; otherwise the
     * project is fetched again by its cloud id, its members' ids are collected, domain user ids
     * are appended for a public project, and the event is logged for all of them. For example, a
     * public project with three members in a domain of five users yields member ids followed by
     * domain ids, eight entries before any merging done by the logger.
     */
    private void logVolumeEvent(VolumeEvent event, String msg, Resource[] participants) {
        Volume volume = event.getEventSource();
        Project currentProject = volume.getProject();

        // at times volume might not be associated with any project. Do not attempt to log
        // event for project in such cases
        if (volume == null || currentProject == null) {
        	// Uses the context's user rather than a recipient list, since there are no project
        	// members to address.
        	eventLogger.logUserEvent(msg, participants);
        	return;
        }
        // reload the project, as the volume's reference may be out of date
        currentProject = projectServicesFactory.newProjectServices(event.getContext())
                          .getProjectByCloudId(currentProject.getCloudId());
        // all project members receive the event
        Collection<String> projUserIds = User.getUserIds(currentProject.getMembers());
        // If the project is public, notify also domain users
        if (currentProject.isPublicProject()) {
            // Domain users are added only for public projects; private projects reach their
            // members alone.
            projUserIds.addAll(User.getUserIds(currentProject.getDomain().getUsers()));
        }
        // The same participants array from notify is attached whether the event goes to project
        // members or to the user alone.
        eventLogger.logEvent(msg, projUserIds, participants);
    }

    /**
     * Logs at fine level rather than warning, so a failed notification does not surface at normal
     * log levels.
     */
    private void logNotificationException(NotificationException e,
                                          VolumeEvent event,
                                          User user,
                                          String msgId) {
        // A null user becomes an empty name so the message can still be built.
        String userName = (user == null) ? "" : user.getUsername();
        // Arguments are in the order the message expects: user name, volume name, exception
        // message, explanation, response.
        Log.getInstance().fine(MESSAGES.getDetailedMessage(msgId,
                                                           new Object[] { userName,
                                                           event.getEventSource().getName(),
                                                           e.getMessage(),
                                                           e.getExplanation(),
                                                           e.getResponse() }));
    }

    @Override
    public Class<VolumeEvent> getEventClass() {
        // Reports VolumeEvent as the event type this listener handles.
        return VolumeEvent.class;
    }

    @Override
    public String toString() {
        // Localized display name for this listener.
        return MESSAGES.getString("tostring.volumeeventlogginglistener");
    }

}
