package com.ibm.cfs.persistence.stores;

import com.ibm.cfs.core.resources.EventMessage;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.User;

import java.util.Collection;
import java.util.List;

/**
 * Store for event messages. Most queries take a Pagination that carries the filters, sorting and
 * paging. Results for one user are limited by that user's projects and domains. removeEvents
 * chooses which events to delete through a pagination and a domain id. It does not take event ids.
 */
public interface EventStore extends Store {
	/**
	 * Persists an event into the data store.
	 * @param event EventMessage object
	 */
	public void saveEvent(EventMessage event);
	
	/**
	 * Fetch all the events from the datastore, with filters,sorting and pagination as provided
	 * in the pagination object.
	 * @param pagination
	 * @return A collection of all the events in the Events collection
	 */
	public Collection<EventMessage> listAllEvents(Pagination pagination);

	/**
	 * Fetch all the events from the datastore for a particular user subject to projects and domains
	 * @param requester
	 * @param pagination
	 * @return
	 */
	public Collection<EventMessage> getAllEventsForUser(User requester, Pagination pagination);
	
	/**
	 * Fetch a single event based on its ID
	 * @param eventId
	 * @return An EventMessage object
	 */
	public EventMessage getEventById(String eventId);
	
	/**
	 * Fetch all events from the datastore with a particular originator
	 * @param originatorName originator
	 * @return A collection of all events from the Events collection with originator
	 */
	public Collection<EventMessage> getEventsByOriginator(String originatorName, Pagination pagination);
	
	/**
	 * Fetch all events from the datastore involving a set of participants
	 * @param participants
	 * @return A collection of all events from the Events collection with those participants
	 */
	public Collection<EventMessage> getEventsByEventParticipants(List<Resource> participants, Pagination pagination);
	
	/**
	 * Fetch all events from the datastore with a particular severity
	 * @param severity
	 * @return A collection of events from the Events collection with the specified severity
	 */
	public Collection<EventMessage> getEventsBySeverity(String severity, Pagination pagination);
	
	/**
	 * Remove events based on deleting events from the data store, and pagination provided with them
	 * @param pagination
	 */
	public void removeEvents(Pagination pagination, String domainId);
	

	/**
	 * Get a list of events for export based on list filter
	 */
	public List<EventMessage> exportEvents(Pagination pagination);
	
	/**
	 * Gets a list of events by the given domainId
	 * 
	 */
	public List<EventMessage> getEventsByDomainId(String domainId, Pagination pagination);

	/** Gets the number of events. */
	public int getTotalNumEvents();

	/** Gets the number of events of the given severity. */
	public int getTotalNumEventsBySeverity(String severity);

	/** Gets the number of events the given user originated. */
	public int getTotalNumEventsByOriginator(String username);

	/** Gets the number of events any of the given resources took part in. */
	public int getTotalNumEventsByParticipants(List<Resource> participants);
}
