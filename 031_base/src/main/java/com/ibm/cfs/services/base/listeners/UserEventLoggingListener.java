package com.ibm.cfs.services.base.listeners;

import com.ibm.cfs.app.services.EventServicesFactory;
import com.ibm.cfs.app.services.NotificationServices;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.UserServicesFactory;
import com.ibm.cfs.app.services.exceptions.NotificationException;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.UserEvent;
import com.ibm.cfs.services.base.factories.impl.internal.EventServicesFactoryImpl;
import com.ibm.cfs.services.base.factories.impl.internal.UserServicesFactoryImpl;
import com.ibm.cfs.services.base.impl.internal.NotificationServicesImpl;
import com.ibm.cfs.services.base.internal.EventLogger;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Collection;

/**
 * Listener for logging various user events.
 */
public class UserEventLoggingListener implements EventListener<UserEvent> {

    // events and notification
    private EventServicesFactory eventServicesFactory;
    /**
     * Reassigned on every notify call.
     */
    private NotificationServices notificationServices;
    private final static LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<UserEvent> getEventClass() {
        return UserEvent.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notify(UserEvent event) {
        // ensure that the event is valid
        if ((event == null) || (event.getEventSource() == null)) {
            // Rejects a null event as well as a null source, since the source is cast to User
            // below.
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.usereventlogginglistener.no.event.source"));
        }

        // May still be null when the event is logged, if the admin lookup fails.
        Collection<String> interestedParties;

        // try and create the event services.
        try {
            // A failed lookup ends handling: nothing is logged and no notification is sent.
            eventServicesFactory = EventServicesFactoryImpl.getBuilder().getInstance();
            // stays null if the user services below are unavailable
            interestedParties = null;
        } catch (Exception e) {
            // log
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.usereventlogginglistener.logging.disable", new Object[] { e.getMessage() }));
            // nothing else to do so return
            return;
        }

        // The admin ids are assigned before the domain merge. If only the merge fails, the parties
        // are the admins alone; if the admin lookup fails, they stay null.
        try {
            // load up all the users for the user's domain
            UserServicesFactory userServicesFactory = UserServicesFactoryImpl.getBuilder().getInstance();
            UserServices userServices = userServicesFactory.newUserServices(event.getContext());

            // who are the admins
            interestedParties = User.getUserIds(userServicesFactory.newUserServices(event.getContext()).getAdminUsers());
            // and merge in the users for the domain to do the actual logging.
            interestedParties.addAll(User.getUserIds(userServices.getUsers(true, event.getEventSource().getDomain().getId())));

        } catch (Exception e) {
            // Logged at finer only; the switch below still runs with whatever parties were
            // gathered.
            Log.getInstance().finer(MESSAGES.getString("Unable to get user services, event message will have only SCE Admin for interested party."));
        }

        // get the event logger
        EventLogger eventLogger = new EventLogger(eventServicesFactory.newEventServices(event.getContext()), event.getContext());
        // generate the resource array.
        Resource[] eventParticipants = new Resource[] { (Resource) event.getEventSource() };
        // create the notification services.
        notificationServices = new NotificationServicesImpl();

        // based upon the event type log the event
        switch (event.getAction()) {
            // create the event
            case USER_CREATION:
                // The interested parties passed here can be null; see the lookup above.
                eventLogger.logEvent("user.created", interestedParties, eventParticipants);

                // send a notification to the new user:
                try {
                    // Sent after the event is logged, so a failure here only warns.
                    notificationServices.notifyAboutNewUser(event.getEventSource());
                } catch (NotificationException ne) {
                    Log.getInstance().warning(
                                    MESSAGES.getDetailedMessage("log.warning.usereventlogginglistener.cannot.notify.user.creation",
                                                    new Object[] { event.getContext().getUser(), ne.toString() }));
                }
                break;
            // User modified
            case USER_UPDATE:
                eventLogger.logEvent("user.updated", interestedParties, eventParticipants);
                break;
            // When a user is deleted
            case USER_DELETION:
                eventLogger.logEvent("user.deleted", interestedParties, eventParticipants);
                break;
            // notify an admin that a user requests access
            case USER_ACCESS_REQUEST:
                // ensure that we have a user
                if (event.getEventParticipants().isEmpty()) {
                    // The first participant is the admin to notify, so an empty list is refused.
                    throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.usereventlogginglistener.action.requires.user.participant",
                                    new Object[] { event.getAction() }));
                }
                // send the notification
                try {
                    // get the admin who should receive notice
                    User admin = (User) event.getEventParticipants().get(0);

                    // the user the event is reporting on is the event source.
                    notificationServices.notifyAboutUserAccessRequest(admin, event.getEventSource());
                } catch (NotificationException ne) {
                    Log.getInstance().warning(
                                    MESSAGES.getDetailedMessage("log.warning.usereventlogginglistener.cannot.send.access.request", new Object[] { event.getEventSource(),
                                                    ne.toString() }));
                }

                break;
            // send the user a password reset notification
            case USER_PASSWORD_RESET_REQUEST:
                try {
                    // Password resets are only notified, never logged as events.
                    notificationServices.notifyAboutResetPassword(event.getEventSource());
                } catch (NotificationException ne) {
                    Log.getInstance().warning(
                                    MESSAGES.getDetailedMessage("log.warning.usereventlogginglistener.cannot.send.password.reminder", new Object[] { event.getEventSource(),
                                                    ne.toString() }));
                }

                break;
            // When a user is promoted to an administrator
            case ADMIN_AUTH_GRANTED:
                eventLogger.logEvent("user.adminauthority.granted", interestedParties, eventParticipants);
                break;
            // When a user is demoted
            case ADMIN_AUTH_REVOKED:
                eventLogger.logEvent("user.adminauthority.revoked", interestedParties, eventParticipants);
                break;
            // Other actions are ignored.
            default:
                // no action.
                break;
        }
    }

    @Override
    public String toString() {
        return MESSAGES.getString("tostring.usereventlogginglistener");
    }

}
