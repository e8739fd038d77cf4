/*
 * Turns domain creation, deletion and update events into logged event messages. notify checks the
 * event, gets the event and user service factories from their builders, and builds an EventLogger
 * for the event's context. It then gathers the ids of interested parties, which are the originator
 * plus the admin users, and for updates the domain's users as well. Last, it logs under a message
 * key chosen by the event action. The factory and logger fields are reassigned on every call, so
 * they only hold what the latest notification set.
 */
package com.ibm.cfs.services.base.listeners;

import com.ibm.cfs.app.services.EventServicesFactory;
import com.ibm.cfs.app.services.UserServicesFactory;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.DomainEvent;
import com.ibm.cfs.services.base.factories.impl.internal.EventServicesFactoryImpl;
import com.ibm.cfs.services.base.factories.impl.internal.UserServicesFactoryImpl;
import com.ibm.cfs.services.base.internal.EventLogger;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Collection;
import java.util.HashSet;

public class DomainEventListener implements EventListener<DomainEvent>
{
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private EventServicesFactory eventServicesFactory;
	private UserServicesFactory userServicesFactory;
	private EventLogger eventLogger;
	
	public DomainEventListener() 
	{
	}
	
	@Override
	public Class<DomainEvent> getEventClass() 
	{
		return DomainEvent.class;
	}

	@Override
	public void notify(DomainEvent event) 
	{
		// A null event or source is rejected first, because the source is cast to Resource and
		// used as a participant below.
		if(event == null || event.getEventSource() == null)
		{
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.domaineventlogginglistener.no.event.source"));
		}
		
		// If either factory cannot be built, the event is dropped with a warning rather than
		// failing the code that raised it.
		try {
			eventServicesFactory = EventServicesFactoryImpl.getBuilder().getInstance();
			userServicesFactory  = UserServicesFactoryImpl.getBuilder().getInstance();
		} catch (Exception e) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.domaineventlogginglistener.disable", new Object[]{ e.getMessage() }));
			return;
		}
		
		eventLogger = new EventLogger(eventServicesFactory.newEventServices(event.getContext()), event.getContext());
		
		// Participants are the domain and then the acting user, in that order.
		Resource[] eventParticipants = new Resource[] {(Resource)event.getEventSource(), event.getContext().getUser()};
		
		User originator = event.getContext().getUser();
		// A set, so an originator who is also an admin is listed once.
		Collection<String> interestedPartiesIds = new HashSet<String>();
		// The originator is added before the admin lookup, so if the lookup throws, the originator
		// alone remains as an interested party.
		try {
			interestedPartiesIds.add(originator.getName());
			interestedPartiesIds.addAll(User.getUserIds(userServicesFactory.newUserServices(event.getContext()).getAdminUsers()));
		} catch (Exception e) {
			Log.getInstance().finer(MESSAGES.getString(new StringBuilder("Unable to get user services, event message will have only originator ").append(originator.getName()).append(" for interested party.").toString()));
		}
		
		// The switch has no default, so an action other than these three logs nothing.
		switch(event.getAction())
		{
			case DOMAIN_CREATION:
			{
				eventLogger.logEvent("domain.created", originator, interestedPartiesIds, eventParticipants);
				break;
			}
			case DOMAIN_DELETION:
			{
				eventLogger.logEvent("domain.deleted", originator, interestedPartiesIds, eventParticipants);
				break;
			}
			case DOMAIN_UPDATE:
			{
				// Updates also notify the users of the updated domain, looked up with false and
				// the domain's id. A failure here keeps the originator and admins gathered above.
				try {
					interestedPartiesIds.addAll(User.getUserIds(userServicesFactory.newUserServices(event.getContext()).getUsers(false, event.getEventSource().getId())));
				} catch (Exception e) {
					Log.getInstance().finer(MESSAGES.getString(new StringBuilder("Unable to get user services, event message will have only originator ").append(originator.getName()).append(" for interested party.").toString()));
				}
				eventLogger.logEvent("domain.updated", originator, interestedPartiesIds, eventParticipants);
				break;
			}
		} 
	}

	@Override
	public String toString() {
		return MESSAGES.getString("tostring.domaineventlogginglistener");
	}
}
