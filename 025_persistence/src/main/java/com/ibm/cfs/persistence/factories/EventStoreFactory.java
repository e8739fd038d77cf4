package com.ibm.cfs.persistence.factories;

import com.ibm.cfs.persistence.stores.EventStore;

/**
 * This interface implements factory pattern for EventStore implementation
 *
 */
public interface EventStoreFactory {

	/**
	 * Returns a new implementation of EventStore for the specific implementation
	 */
	public EventStore newEventStore();

}
