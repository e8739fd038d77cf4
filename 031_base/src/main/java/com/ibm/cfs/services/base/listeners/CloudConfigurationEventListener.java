/*
 * Turns cloud configuration events into event-log entries and, when a cloud is created or removed,
 * connects or disconnects the domain, project and user services for it on a background thread.
 * notify checks the event and obtains event services for its context. It then switches on the
 * action to pick the message key, originator, interested parties and participants. State changes
 * are logged by the system user to all users, and other actions do nothing.
 */
package com.ibm.cfs.services.base.listeners;

import com.ibm.cfs.app.services.EventServices;
import com.ibm.cfs.app.services.EventServicesFactory;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.services.base.factories.impl.internal.DomainServicesFactoryImpl;
import com.ibm.cfs.services.base.factories.impl.internal.EventServicesFactoryImpl;
import com.ibm.cfs.services.base.factories.impl.internal.ProjectServicesFactoryImpl;
import com.ibm.cfs.services.base.factories.impl.internal.UserServicesFactoryImpl;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;

/**
 * CFS listener for Cloud events.
 */
public class CloudConfigurationEventListener implements EventListener<CloudConfigurationEvent> {
	
	private EventServicesFactory eventServicesFactory;
	private final static LocalizedMessages MESSAGES = Messages.getInstance();
	private static final String IAAS_GATEWAY = "IaaSGateway";
	
	@Override
	public Class<CloudConfigurationEvent> getEventClass() {
		return CloudConfigurationEvent.class;
	}

	@Override
	public void notify(final CloudConfigurationEvent event) {

		// A null event or source throws; a failed factory lookup only warns and returns, which
		// also skips the connect or disconnect work below.
		if (event == null || event.getEventSource() == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.cloudconfigurationeventlistener.no.event.source"));
		} else {
			try {
				this.eventServicesFactory =  EventServicesFactoryImpl.getBuilder().getInstance();
			} catch (final Exception e) {
				Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloudconfigurationeventlistener.no.event.source", new Object[] {e.getMessage()}));
				//no recover logging from here
				return ;
			}
		}
		
		final EventServices eventServices = this.eventServicesFactory.newEventServices(event.getContext());
		
		// Each case fills this with the context user's name, not an id.
		final Collection<String> allIds = new ArrayList<String>();
		
		// Alias read by the runnables below when their thread runs.
		final CloudConfigurationEvent evt = event;
		switch (event.getAction()) {
		case CONFIGURATION_UPDATED:
			// Configuration updates use the context user as originator, as the only interested
			// party and as the only participant.
			final Resource[] eventParticipants_updated = new Resource[] {event.getContext().getUser()};
			allIds.add(event.getContext().getUser().getName());
			eventServices.logEvent("cloud.configruation.updated", 
						event.getContext().getUser().getName(), 
						allIds,
						eventParticipants_updated);
			break;
		case CONFIGURATION_STATE_CHANGED:
			final Resource[] eventParticipants_state = new Resource[] {(Resource)event.getEventSource()};
			
			final CloudConfiguration.CloudState state = event.getEventSource().getState();
			
			// OK maps to cloud.ok, OFFLINE to cloud.offline and CONNECTING to cloud.connecting;
			// every other state, null included, falls through to cloud.error.
			String messageKey = null;
			if (CloudConfiguration.CloudState.OK == state) {
				messageKey = "cloud.ok";
			} else if (CloudConfiguration.CloudState.OFFLINE == state) {
				messageKey = "cloud.offline";
			} else if ( CloudConfiguration.CloudState.CONNECTING == state){
				messageKey = "cloud.connecting";
			} else {
				messageKey = "cloud.error";
			}
			// The cloud is the only participant, and no interested-party list is built for this
			// case.
			eventServices.logAllUsersEvent(messageKey, 
						CFSContext.SYSTEM_USER.getName(), 
						eventParticipants_state);
			break;
		case CLOUD_CREATED:
			// The system user is listed as a participant here, while the context user is the
			// originator.
			final Resource[] eventParticipants_create = new Resource[] {(Resource)event.getEventSource(), CFSContext.SYSTEM_USER};
			allIds.add(event.getContext().getUser().getName());
			eventServices.logEvent("cloud.created", 
								event.getContext().getUser().getName(), 
								allIds,
								eventParticipants_create);
			// Connects run in the order domain, project, user on a new thread; notify returns
			// without waiting, and exceptions thrown there stay on that thread.
			final Thread userAndProjectConnect = new Thread(new Runnable() {
				@Override
				public void run() {
					new DomainServicesFactoryImpl().newDomainServices(evt.getContext(), evt.getCloud()).connectToCloud();
					new ProjectServicesFactoryImpl().newProjectServices(evt.getContext(), evt.getCloud()).connectToCloud();
					new UserServicesFactoryImpl().newUserServices(evt.getContext(), evt.getCloud()).connectToCloud();
				}
			});
			userAndProjectConnect.start();
			break;
		case CLOUD_REMOVE_COMPLETE:
			final Resource[] eventParticipants_remove = new Resource[] {(Resource)event.getEventSource(), CFSContext.SYSTEM_USER};
			allIds.add(event.getContext().getUser().getName());
			eventServices.logEvent("cloud.removed", 
							event.getContext().getUser().getName(), 
							allIds,
							eventParticipants_remove);
			// Mirrors the create case: the same order and the same unwaited thread.
			final Thread userAndProjectDisconnect = new Thread(new Runnable() {
				@Override
				public void run() {
					new DomainServicesFactoryImpl().newDomainServices(evt.getContext(), evt.getCloud()).disconnectFromCloud();
					new ProjectServicesFactoryImpl().newProjectServices(evt.getContext(), evt.getCloud()).disconnectFromCloud();
					new UserServicesFactoryImpl().newUserServices(evt.getContext(), evt.getCloud()).disconnectFromCloud();
				}
			});
			userAndProjectDisconnect.start();
			break;
		default:
			break;

		}
	}
	
	@Override
	public String toString() {
		return MESSAGES.getString("toString.cloudconfigurationeventlistener");
	}
	
}
