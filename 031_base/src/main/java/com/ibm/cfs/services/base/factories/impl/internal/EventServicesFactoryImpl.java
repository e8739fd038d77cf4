package com.ibm.cfs.services.base.factories.impl.internal;

import com.ibm.cfs.app.roles.RoleCheckerFactory;
import com.ibm.cfs.app.services.EventServices;
import com.ibm.cfs.app.services.EventServicesFactory;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.email.Messages;
import com.ibm.cfs.persistence.factories.DomainStoreFactory;
import com.ibm.cfs.persistence.factories.EventStoreFactory;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.EventStore;
import com.ibm.cfs.services.base.impl.internal.EventServicesImpl;

/**
 * EventServicesFactory implementation. Builds and initializes EventServices from
 * the given EventStoreFactory. 
 */
public class EventServicesFactoryImpl implements EventServicesFactory  {
	
	/**
	 * Both store factories are static. The instance setters write shared state for all instances
	 * and for the builder's check.
	 */
	private static EventStoreFactory eventStoreFactory;
	private static DomainStoreFactory domainStoreFactory;

	private final RoleCheckerFactory roleCheckerFactory = new RoleCheckerFactory();
	
	/**
	 * Constructs a new EventService from the given EventStoreFactory.
	 */
	@Override
	public EventServices newEventServices(CFSContext context){
		// Both store factories must be set before this runs. Each call creates fresh event and
		// domain stores.
		EventStore eventStore = eventStoreFactory.newEventStore();
		DomainStore domainStore = domainStoreFactory.newDomainStore();
		
        EventServices service = new EventServicesImpl(eventStore, domainStore, context);
        service.setDomainRoleChecker(roleCheckerFactory.getDomainRoleChecker());
        return service;
	}
	
	/**
	 * Creates a new EventServicesFactoryBuilder to setup a
	 * EventServicesFactoryImpl instance.
	 * 
	 * @return
	 */
	public static EventServicesFactoryBuilder getBuilder(){
		return new EventServicesFactoryBuilder();
	}

	/**
	 * EventServicesFactoryBuilder to create EventServicesFactory.
	 * Requires an EventStoreFactory to be set.
	 * 
	 */
	public static class EventServicesFactoryBuilder{
		
		public EventServicesFactoryBuilder(){}
		
		/**
		 * Creates a new instance of a EventServicesFactoryImpl.
		 * 
		 * @return
		 */
		public EventServicesFactoryImpl getInstance(){
			EventServicesFactoryImpl instance = new EventServicesFactoryImpl();
			
			// Only the event store factory is checked. The domain store factory can still be unset
			// here and is needed when newEventServices runs.
			if(eventStoreFactory == null){
				// The message is formatted with the product short name as its one argument.
				throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.exception.eventservicesfactory.no.event.store.avaiable", new Object[]{ProductInfo.getInstance().getShortname()}));
			}
			
			return instance;
		}
	}
	

	/**
	 * Sets the EventStoreFactory to use.
	 * 
	 * @param eventStoreFactory
	 */
	public void setEventStoreFactory(EventStoreFactory eventStoreFactory){
		this.eventStoreFactory = eventStoreFactory;
	}
	
	/**
	 * Sets the DomainStoreFactory to use.
	 * 
	 * @param domainStoreFactory
	 */
	public void setDomainStoreFactory(DomainStoreFactory domainStoreFactory){
		this.domainStoreFactory = domainStoreFactory;
	}

}
