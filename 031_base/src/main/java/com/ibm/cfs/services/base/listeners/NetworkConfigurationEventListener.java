/*
 * Logs creation, update and deletion of network configurations, addressed to the admin users.
 * notify checks the event and gets the event service factory, returning with a warning if the
 * factory is unavailable. It then looks up the admin ids, and if that lookup fails, a single "*"
 * entry takes their place. An EventLogger is built for the event's context on each call, and the
 * configuration is the only participant.
 */
package com.ibm.cfs.services.base.listeners;

import com.ibm.cfs.app.services.EventServicesFactory;
import com.ibm.cfs.app.services.UserServicesFactory;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.NetworkConfigurationEvent;
import com.ibm.cfs.services.base.factories.impl.internal.EventServicesFactoryImpl;
import com.ibm.cfs.services.base.factories.impl.internal.UserServicesFactoryImpl;
import com.ibm.cfs.services.base.internal.EventLogger;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;

public class NetworkConfigurationEventListener  implements EventListener<NetworkConfigurationEvent> 
{
	private EventServicesFactory eventServicesFactory;
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	public NetworkConfigurationEventListener() 
	{
	}
	
	@Override
	public void notify(NetworkConfigurationEvent event) 
	{
		if(event == null || event.getEventSource() == null)
		{
			// A null event or source is rejected, because the source is cast to Resource for the
			// participant array.
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.usereventlogginglistener.no.event.source"));
		}
		
		Collection<String> interestedParties;
		try {
			eventServicesFactory = EventServicesFactoryImpl.getBuilder().getInstance();
			// This null is always replaced by the next try block, since both its try and catch
			// branches assign interestedParties.
			interestedParties = null;
		} catch (Exception e) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.usereventlogginglistener.logging.disable", new Object[]{ e.getMessage() }));
			return;
		}
		
		try {
			UserServicesFactory userServicesFactory = UserServicesFactoryImpl.getBuilder().getInstance();
			interestedParties = User.getUserIds(userServicesFactory.newUserServices(event.getContext()).getAdminUsers());

		} catch (Exception e) {
			// When the admin lookup fails, the party list becomes the single entry "*", which the
			// log message describes as everyone.
			Log.getInstance().finer(MESSAGES.getString("Unable to get user services, event message will have everyone for interested party."));
			interestedParties = new ArrayList<>();
			interestedParties.add("*");
		}
		
		EventLogger eventLogger = new EventLogger(eventServicesFactory.newEventServices(event.getContext()), event.getContext());
		
		// The acting user is not included, only the configuration itself.
		Resource[] eventParticipants = new Resource[] {(Resource)event.getEventSource() };
		
		// The switch has no default, so actions other than these three log nothing.
		switch(event.getAction())
		{
			case NETWORK_CONFIGURATION_CREATION: 
			{
				eventLogger.logEvent("network.configuration.created", interestedParties, eventParticipants);
				break;
			}
			case NETWORK_CONFIGURATION_UPDATE: 
			{
				eventLogger.logEvent("network.configuration.updated", interestedParties, eventParticipants);
				break;
			}
			case NETWORK_CONFIGURATION_DELETION: 
			{
				eventLogger.logEvent("network.configuration.deleted", interestedParties, eventParticipants);
				break;
			}

		} 
	}	
	
	@Override
	public Class<NetworkConfigurationEvent> getEventClass() 
	{
		return NetworkConfigurationEvent.class;
	}

}
