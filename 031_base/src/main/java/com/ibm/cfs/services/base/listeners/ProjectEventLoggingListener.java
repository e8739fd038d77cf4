package com.ibm.cfs.services.base.listeners;

import com.ibm.cfs.app.services.EventServicesFactory;
import com.ibm.cfs.app.services.NotificationServices;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.UserServicesFactory;
import com.ibm.cfs.app.services.exceptions.NotificationException;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.ProjectEvent;
import com.ibm.cfs.services.base.factories.impl.internal.EventServicesFactoryImpl;
import com.ibm.cfs.services.base.factories.impl.internal.UserServicesFactoryImpl;
import com.ibm.cfs.services.base.impl.internal.NotificationServicesImpl;
import com.ibm.cfs.services.base.internal.EventLogger;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Collection;

/**
 * A listener for logging project events.
 */
public class ProjectEventLoggingListener implements EventListener<ProjectEvent> {
    // CFS Services
    private EventServicesFactory eventServicesFactory;
    /**
     * Reassigned on every notify call, so it holds the instance made for the latest event.
     */
    private NotificationServices notificationServices;
    private final static LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * {@inheritDoc}
     */
    @Override
    public void notify(ProjectEvent event) {
        // get the project event.
        ProjectEvent projectEvent = event;

        // the event source must always be set
        if (projectEvent.getEventSource() == null) {
            // A null source is rejected before any service lookup, so nothing is logged or sent
            // for such an event.
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.projecteventlogginglistener.no.event.source"));
        }

        // attempt to get the event services
        try {
            // Looked up again for every event and kept in the field that logProjectEvent reads.
            eventServicesFactory = EventServicesFactoryImpl.getBuilder().getInstance();
        } catch (Exception e) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.projecteventlogginglistener.disable", new Object[] { e.getMessage() }));
            // A failed lookup skips the log entry; notifications are still sent.
            eventServicesFactory = null;
        }

        // A new notification service is made per event.
        notificationServices = new NotificationServicesImpl();

        // check what event we have been given.
        switch (event.getAction()) {
            // log it.
            case PUBLIC_PROJECT_CREATION:
                // The created project is the only participant.
                logProjectEvent(event, "public.project.created", new Resource[] { (Resource) event.getEventSource() });
                break;
            // when a user is successfully added log the user and the project that they have been added to.
            case PROJECT_USER_ADD_SUCCESSFUL:
                // make sure the user is set.
                if (projectEvent.getEventParticipants().isEmpty()) {
                    // get(0) below must be the added user, so an empty participant list is refused
                    // here.
                    throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.projecteventlogginglistener.require.user.first", new Object[] { event.getAction() }));
                }

                // create a resource array
                Resource[] participants = new Resource[] { projectEvent.getEventParticipants().get(0), (Resource) projectEvent.getEventSource() };
                // and log it
                logProjectEvent(event, "project.useradd.successful", participants);

                // notify user that access was granted
                try {
                    // get the user
                    User user = (User) projectEvent.getEventParticipants().get(0);

                    // and send the notification
                    notificationServices.notifyAboutProjectAccessGranted(user, projectEvent.getEventSource());
                } catch (NotificationException ne) {
                    // The event is already logged at this point, so a failed notification only
                    // produces a warning. The warning names the acting user from the context, not
                    // the added user.
                    Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.projecteventlogginglistener.unable.send.access.granted.notification",
                                    new Object[] { event.getContext().getUser(), ne.getMessage() }));
                }
                break;
            // If a user add fails, log the user and the project
            case PROJECT_USER_ADD_FAIL:
                // make sure there is at least one user
                if (projectEvent.getEventParticipants().isEmpty()) {
                    // As for a successful add, the first participant must exist because it is
                    // logged as the user.
                    throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.projecteventlogginglistener.require.user.first", new Object[] { event.getAction() }));
                }

                // get a resource array.
                participants = new Resource[] { projectEvent.getEventParticipants().get(0), (Resource) projectEvent.getEventSource() };
                // and log it
                logProjectEvent(event, "project.useradd.failed", participants);
                break;
            // If a project is updated log the project and the user that made the update
            case PROJECT_UPDATE:
                // generate a resource array.
                participants = new Resource[] { event.getContext().getUser(), (Resource) projectEvent.getEventSource() };
                // and log it
                logProjectEvent(event, "project.updated", participants);
                break;
            // Log the removal of a user and what project they were removed from
            case PROJECT_USER_REMOVAL:
                // make sure there is at least one user
                if (projectEvent.getEventParticipants().isEmpty()) {
                    throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.projecteventlogginglistener.require.user.first", new Object[] { event.getAction() }));
                }

                // generate a resource array
                participants = new Resource[] { projectEvent.getEventParticipants().get(0), (Resource) projectEvent.getEventSource() };
                // and log it
                logProjectEvent(event, "project.user.removed", participants);
                break;
            // When a project is created log what project was created and who created it (or rather owns it).
            case PROJECT_CREATION:
                // get the creator
                User createdBy = projectEvent.getEventSource().getOwner();
                // sometimes the project will not have an owner:
                if (createdBy == null) {
                    // in this case set the user to be whoever is building the project.
                    createdBy = event.getContext().getUser();
                }

                // and generate a resource array.
                participants = new Resource[] { (Resource) projectEvent.getEventSource(), createdBy };
                // and log it
                logProjectEvent(event, "project.created", participants);
                break;
            // When a project is deleted log who deleted the project and what project was deleted
            case PROJECT_DELETION:
                // generate the resource array
                participants = new Resource[] { (Resource) projectEvent.getEventSource(), event.getContext().getUser() };
                // and log it
                logProjectEvent(event, "project.deleted", participants);
                break;
            // When a user attempts to gain access to a project, notify the project owners
            case PROJECT_ACCESS_REQUEST:
                // all we do here is send notification.

                try {

                    // send to the project owners
                    for (User user : projectEvent.getEventSource().getMembers()) {
                        // Only members whose role is OWNER are told, with the context user as the
                        // requester. The try encloses the whole loop, so the first
                        // NotificationException ends it, and owners later in the member list get
                        // nothing.
                        if (user.getRole() == Role.OWNER) {
                            notificationServices.notifyAboutProjectAccessRequest(user, event.getContext().getUser(), projectEvent.getEventSource());
                        }
                    }
                } catch (NotificationException e) {
                    Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.projecteventlogginglistener.unable.notify.project.access", new Object[] { e.getMessage() }));
                }
                break;
            // Without a break this falls into default, which only breaks, so the effect is the
            // same.
            case STAGING_PROJECT_CREATION:
                // log it.
                logProjectEvent(event, "staging.project.created", new Resource[] { (Resource) projectEvent.getEventSource() });
            default:
                // not handling the event.
                break;
        }
    }

    /**
     * Generates the project event based upon the given parameters
     * 
     * @param event
     *            the project event
     * @param msg
     *            a Resource Bundle key that defines what type of event this is.
     * @param participants
     *            the participants
     */
    private void logProjectEvent(ProjectEvent event, String msg, Resource[] participants) {
        // verify that we have an events services factory initialized.
        if (eventServicesFactory == null) {
            // The event is dropped with a warning rather than failing the caller.
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.projecteventlogginglistener.no.event.services.registered",
                            new Object[] { ProductInfo.getInstance().getShortname() }));
        } else {
            // project for us to lookup relevant users
            Project proj = event.getEventSource();
            // get an event logger
            EventLogger eventLogger = new EventLogger(eventServicesFactory.newEventServices(event.getContext()), event.getContext());
            // without a project there are no interested parties
            if (proj == null) {
                // With no project there is no member list to build interested parties from.
                eventLogger.logUserEvent(msg, participants);
            } else // all other projects
            {
                // get the members of this project
                Collection<String> projUsers = User.getUserIds(proj.getMembers());

                // and merge in the users of the project's domain.
                UserServicesFactory userServicesFactory = UserServicesFactoryImpl.getBuilder().getInstance();
                // Built from the event's context, like the event services above.
                UserServices userServices = userServicesFactory.newUserServices(event.getContext());

                try {
                    // Domain users are added to the project members' ids. Any failure here is
                    // swallowed, leaving the members alone as interested parties.
                    projUsers.addAll(User.getUserIds(userServices.getUsers(true, proj.getDomain().getId())));
                } catch (Exception e) {

                    // Logged at finer only; the event is still recorded with the member ids.
                    Log.getInstance().finer(MESSAGES.getString("Unable to get user services, event message will have SCE Admin for interested party."));
                }

                // do the logging
                eventLogger.logEvent(msg, projUsers, participants);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<ProjectEvent> getEventClass() {
        // Ties this listener to ProjectEvent.
        return ProjectEvent.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return MESSAGES.getString("toString.projecteventlogginglistener");
    }

}
