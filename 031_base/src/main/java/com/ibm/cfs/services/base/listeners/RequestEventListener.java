/*
 * Reacts to request events by emailing the users involved and writing an event log entry for each
 * handled action. notify looks up the event services factory and the approver list, then uses case
 * fall-through to choose a message key, a participant array and a recipient list before calling
 * sendNotification and logRequestEvent. The approver list sits in a field that notify refills on
 * every call and logRequestEvent reads, so logRequestEvent depends on notify having set it first.
 * A failed approver lookup stops all handling of the event, while a failed event services lookup
 * only skips logging.
 */
package com.ibm.cfs.services.base.listeners;

import com.ibm.cfs.app.services.EventServicesFactory;
import com.ibm.cfs.app.services.NotificationServices;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.UserServicesFactory;
import com.ibm.cfs.app.services.exceptions.NotificationException;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.RequestEvent;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.services.base.factories.impl.internal.EventServicesFactoryImpl;
import com.ibm.cfs.services.base.factories.impl.internal.UserServicesFactoryImpl;
import com.ibm.cfs.services.base.impl.internal.NotificationServicesImpl;
import com.ibm.cfs.services.base.internal.EventLogger;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RequestEventListener implements EventListener<RequestEvent> {

    /** Event service factory to log events */
    private EventServicesFactory eventServicesFactory;
    /**
     * Reassigned by notify on every call and used there only to list the approvers.
     */
    private UserServices userServices;
    /** Remember who can approve/deny requests **/
    private List<User> allApprovers;

    final static private LocalizedMessages MESSAGES = Messages.getInstance();

    @Override
    public void notify(RequestEvent event) {
        try {
            // If the lookup fails, the event is not logged, but notifications are still sent.
            eventServicesFactory = EventServicesFactoryImpl.getBuilder().getInstance();
        } catch (Exception logException) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("warning.request.listener.disabled", new Object[] { logException.getMessage() }));
            // A null factory is what logRequestEvent checks to skip logging while notifications
            // still go out.
            eventServicesFactory = null;
        }
        // The requestor is always a recipient; the approvers are added only for creation and
        // reopening.
        List<User> toEmail = new ArrayList<User>();
        // Reset on every event so approvers from an earlier call are not carried over.
        allApprovers = new ArrayList<User>();
        toEmail.add(event.getEventSource().getRequestor());

        try {
            UserServicesFactory factory = UserServicesFactoryImpl.getBuilder().getInstance();
            userServices = factory.newUserServices(event.getContext());
            allApprovers.addAll(userServices.listApprovers());
        } catch (Exception serviceException) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("warning.request.listener.disabled", new Object[] { serviceException.getMessage() }));
            // Returning here means neither notifications nor log entries are produced for this
            // event, unlike the event services failure above.
            return;
        }

        String messageKey = null;
        Resource[] participants = null;

        // Cases without a break run on into the next case; actions with no case leave the switch,
        // and nothing is sent or logged.
        switch (event.getAction()) {
            // Creation sets its key and a two-element participant array (request, requestor), then
            // falls into the reopen case, which finds both non-null and keeps them.
            case REQUEST_CREATION:
                messageKey = "request.created.event";
                participants = new Resource[] { (Resource) event.getEventSource(), event.getEventSource().getRequestor() };

            case REQUEST_REOPEN:
                toEmail.addAll(allApprovers);
                sendNotification(event, toEmail);

                // Only a direct reopen arrives here with null participants, so it adds the acting
                // user as a third participant and logs under "request.reopened.event".
                if (participants == null)
                    participants = new Resource[] { (Resource) event.getEventSource(), event.getEventSource().getRequestor(), event.getContext().getUser() };
                logRequestEvent(event, (messageKey == null ? "request.reopened.event" : messageKey), participants);
                break;

            // Approval sets its key and runs through the denial and withdrawal cases; denial fills
            // its key only if it is still null, and "request.withdrawn.event" is used only when
            // withdrawal is reached directly. All three notify just the requestor.
            case REQUEST_APPROVAL:
                messageKey = "request.approved.event";
            case REQUEST_DENIAL:
                if (messageKey == null)
                    messageKey = "request.denied.event";
            case REQUEST_WITHDRAWAL:
                sendNotification(event, toEmail);
                participants = new Resource[] { (Resource) event.getEventSource(), event.getEventSource().getRequestor(), event.getContext().getUser() };
                logRequestEvent(event, (messageKey == null ? "request.withdrawn.event" : messageKey), participants);

                break;

            case REQUEST_COMMENT_ADD:
                // don't send self-notifications
                if (!event.getContext().getUser().equals(event.getEventSource().getRequestor()))
                    sendNotification(event, toEmail);
                participants = new Resource[] { (Resource) event.getEventSource(), event.getEventSource().getRequestor(), event.getContext().getUser() };
                logRequestEvent(event, "request.comment.event", participants);
                break;
        }
    }

    /**
     * Logs with the approvers and the requestor as interested parties; it reads allApprovers, so
     * it must run only after notify has filled that list.
     */
    private void logRequestEvent(RequestEvent event, String msgKey, Resource[] participants) {
        /**
         * If the eventServicesFactory is null - then it is not registered...no use in calling factory methods that will certainly fail.
         */
        if (eventServicesFactory == null) {
            Log.getInstance().fine("Event Services Factory is not registered, no events will be logged.");
        } else {
            CFSContext context = event.getContext();
            EventLogger eventLogger = new EventLogger(eventServicesFactory.newEventServices(context), context);
            // Example: approvers with ids a1 and a2 and requestor r give interested parties [a1,
            // a2, r].
            List<String> interestedParties = new ArrayList<String>(User.getUserIds(allApprovers));
            // the requester is an interested party too.
            interestedParties.add(event.getEventSource().getRequestor().getId());

            // the originator is whoever did the action that caused the event, the system user if unknown
            User originator = CFSContext.SYSTEM_USER;
            // Both checks are needed: a null context, or a context without a user, leaves the
            // system user as the originator.
            if (context != null && (context.getUser() != null)) {
                originator = context.getUser();
            }

            eventLogger.logEvent(msgKey, originator, interestedParties, participants);
        }
    }

    /**
     * Send email notification
     * 
     * @param event
     *            the request event to notify about
     * @param toEmail
     *            the users to notify, if their notifications are on
     */
    private void sendNotification(RequestEvent event, Collection<User> toEmail) {
        // A new notification service is created for each call, and each recipient is tried
        // separately.
        NotificationServices notificationServices = new NotificationServicesImpl();

        for (User receipent : toEmail) {
            // Users with notifications turned off are skipped, and a failure for one recipient is
            // logged as a warning without stopping the rest of the loop.
            if (receipent.notificationsOn()) {
                try {
                    notificationServices.notifyAboutRequestModified(event, receipent);
                } catch (NotificationException ne) {
                    Log.getInstance().warning(
                                    MESSAGES.getDetailedMessage("warning.exception.sending.notification", new Object[] { receipent.getName(), ne.getMessage() }));
                }
            }
        }
    }

    /**
     * Reports RequestEvent as the event type this listener handles.
     */
    @Override
    public Class<RequestEvent> getEventClass() {
        return RequestEvent.class;
    }

    @Override
    public String toString() {
        return MESSAGES.getString("tostring.request.listener");
    }
}
