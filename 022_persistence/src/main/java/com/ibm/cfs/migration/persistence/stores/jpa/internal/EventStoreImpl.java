package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.EventMessage;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToEventMessageConverter;
import com.ibm.cfs.migration.persistence.jpa.internal.Log;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.migration.persistence.jpa.resources.EventMessageEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.EventStore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * This is the jpa implementation of the event store
 */
public class EventStoreImpl extends AbstractStoreImpl implements EventStore {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private final static String BASIC_QUERY = "SELECT e FROM EventMessageEntity e ";
	/**
	 * Count queries repeat the select queries' WHERE and timestamp filter but have no ORDER BY or
	 * range, so totals cover all matching rows rather than one page.
	 */
	private final static String COUNT_QUERY = "SELECT count(e.id) FROM EventMessageEntity e ";

	public EventStoreImpl() {
	}

	public EventStoreImpl(String databasePath) {
		super(databasePath);
	}

	/**
	 * Does nothing in this store.
	 */
	@Override
	public void saveEvent(EventMessage event) {
	}

	@Override
	public EventMessage getEventById(String eventId) {

		EntityManager connection = null;

		try {
			connection = acquire();
			// find returns null when no event has this id, and that null is passed to the
			// converter as-is.
			EventMessageEntity event = connection.find(EventMessageEntity.class, eventId);
			return new EntityToEventMessageConverter().convert(event);
		} finally {
			release(connection);
		}
	}

	/**
	 * page must be non-null. Its total comes from a separate count query on the same connection,
	 * run after the page of rows is read.
	 */
	@Override
	public Collection<EventMessage> listAllEvents(Pagination page) {
		log.finest("Retrieving all events...");

		List<EventMessage> events = new ArrayList<EventMessage>();

		EntityManager connection = null;
		try {
			connection = acquire();

			Query query = getListAllQuery(page, connection);

			getResults(events, query);

			Query countQuery = getListAllCountQuery(page, connection);

			page.setTotal(getTotal(countQuery));

		} finally {
			release(connection);
		}
		log.finest("Found " + events.size() + " event" + (events.size() == 1 ? "." : "s."));

		return events;
	}

    @Override
	public Collection<EventMessage> getAllEventsForUser(User user, Pagination page) {
		log.finest("Retrieving events for user id '" + user.getId() + "'.");

		// filter the events based on the domain of the passed user object
		Collection<EventMessage> events = null;

		// Make sure user is valid. Return if invalid user
		UserEntity userEntity = getUser(user.getId());
		// A null or unknown user id yields an empty collection instead of an error.
		if (userEntity == null) {
			events = new ArrayList<EventMessage>();
		} else {

			// Roles are checked in order: SCE admin first, then domain admin, otherwise
			// interested-party filtering.
			if (user.isSCEAdmin()) {
				// user is SCE Admin
				events = listAllEvents(page);

			} else if (user.isDomainAdmin()) {
				// Domain admin
				events = getEventsByDomainId(user.getDomain().getId(), page);

			} else {

				// Get non-admin by user id
				events = getNonAdminEvents(user.getId(), page);

			}
		}

		return events;
	}

	/**
	 * Retrieve events for non-admin using user id
	 * 
	 * @param userId
	 * @param page
	 * @return
	 */
	private Collection<EventMessage> getNonAdminEvents(String userId, Pagination page) {

		// DB ignore pagination to get all events since
		// we need to filter the result
		boolean pagingEnabled = page.isEnabled();
		page.setEnabled(false);
		// Paging is switched off so listAllEvents returns every event. The interested-party filter
		// runs in memory, and the page window is cut from the filtered list afterwards. The total
		// set by listAllEvents is replaced below.
		Collection<EventMessage> allEvents = listAllEvents(page);
		page.setEnabled(pagingEnabled);

		// Populate after filter
		List<EventMessage> foundEvents = new ArrayList<EventMessage>();

		// An event with "*" as an interested party is returned to every user.
		for (EventMessage event : allEvents) {
			// If IP matched or has wildcard
			if (event.isInterestedParty("*") || event.isInterestedParty(userId)) {
				foundEvents.add(event);
			}
		}

		// Update pagination total before we potential return earlier
		page.setTotal(foundEvents.size());

		// Paging switched off by the caller: every found event is returned
		if (!pagingEnabled) {
			return foundEvents;
		}

		// Not enough in list
		if (page.getStart() >= foundEvents.size()) {
			return new ArrayList<EventMessage>();
		}

		// Example: 25 matches, start 20, count 10 give 5 available, 5 returned, and an exclusive
		// end of 25.
		int countAvailable = page.getTotal() - page.getStart();
		int countToReturn = countAvailable > page.getCount() ? page.getCount() : countAvailable;

		// Sub list end is an exclusive endpoint
		int end = countToReturn + page.getStart();

		// subList is a view of foundEvents; copying it keeps the returned list independent.
		List<EventMessage> events = new ArrayList<EventMessage>(foundEvents.subList(page.getStart(), end));
		log.finest("Found " + events.size() + " event" + (events.size() == 1 ? "." : "s."));

		return events;
	}

	/**
	 * Helper method to get User
	 * 
	 * @param userId
	 * @return
	 */
	private UserEntity getUser(String userId) {

		// A null id returns null without opening a connection.
		if (userId == null) {
			Log.getInstance().finer("Cannot get events for null user id.");
			return null;
		}

		EntityManager connection = null;
		UserEntity user = null;

		try {
			connection = acquire();

			user = connection.find(UserEntity.class, userId);
			if (user != null) {
				return user;
			}

			Log.getInstance().finer("Cannot get events for null user id.");

		} finally {
			release(connection);
		}

		return null;
	}

	@Override
	public Collection<EventMessage> getEventsByOriginator(String username, Pagination page) {
		log.finest("Retrieving all events created by user " + username + " ...");

		List<EventMessage> events = new ArrayList<EventMessage>();

		EntityManager connection = null;

		try {
			connection = acquire();

			Query query = getOriginatorQuery(username, page, connection);

			getResults(events, query);

			Query countQuery = getOriginatorCountQuery(username, page, connection);

			page.setTotal(getTotal(countQuery));

		} finally {
			release(connection);
		}

		log.finest("Found " + events.size() + " event" + (events.size() == 1 ? "." : "s."));

		return events;
	}

	@Override
	public Collection<EventMessage> getEventsByEventParticipants(List<Resource> eventParticipants, Pagination page) {
		log.finest("Retrieving all events for Event Participants ...");

		List<EventMessage> events = new ArrayList<EventMessage>();

		EntityManager connection = null;

		try {
			connection = acquire();

			// Besides an empty participant list, an invalid sort property or order also raises
			// IllegalArgumentException and ends in the same DatabaseException.
			Query query = getParticipantQuery(eventParticipants, page, connection);

			getResults(events, query);

			Query countQuery = getParticipantCountQuery(eventParticipants, page, connection);

			// The total counts all events matching the participants, not only this page.
			page.setTotal(getTotal(countQuery));

		} catch (IllegalArgumentException e) {
			// An empty list of eventParticipants cannot be queried
			throw new DatabaseException(MESSAGES, "exception.database.query.by.eps");
		} finally {
			release(connection);
		}

		log.finest("Found " + events.size() + " event" + (events.size() == 1 ? "." : "s."));

		return events;
	}

	@Override
	public Collection<EventMessage> getEventsBySeverity(String severity, Pagination page) {
		log.finest("Retrieving all events by severity " + severity + " ...");

		List<EventMessage> events = new ArrayList<EventMessage>();

		EntityManager connection = null;

		try {
			connection = acquire();

			Query query = getSeverityQuery(severity, page, connection);

			getResults(events, query);

			Query countQuery = getSeverityCountQuery(severity, page, connection);

			page.setTotal(getTotal(countQuery));

		} finally {
			release(connection);
		}

		log.finest("Found " + events.size() + " event" + (events.size() == 1 ? "." : "s."));

		return events;
	}

	private static String orderByClause(Pagination page) {
		String sortBy = String.valueOf(page.getSortBy());
		String order = String.valueOf(page.getOrder());
		// Same rule as the query builder: only a dotted identifier path and an empty, ASC or DESC
		// order reach the JPQL; anything else throws IllegalArgumentException.
		if (!sortBy.matches("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*(\\.\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*)*")
				|| !(order.isEmpty() || order.equalsIgnoreCase("ASC") || order.equalsIgnoreCase("DESC"))) {
			throw new IllegalArgumentException();
		}
		return "ORDER BY e." + sortBy + " " + order;
	}

	private void setRange(Query query, Pagination pagination) {
		// When paging is disabled, no first or max result is set and every matching row is
		// returned.
		if (pagination.isEnabled()) {
			query.setFirstResult(pagination.getStart());
			query.setMaxResults(pagination.getCount());
		}
	}

	@Override
	public int getTotalNumEvents() {

		EntityManager connection = null;

		try {
			connection = acquire();

			Query query = getListAllCountQuery(null, connection);

			return getTotal(query);

		} finally {
			release(connection);
		}

	}

	@Override
	public int getTotalNumEventsBySeverity(String severity) {

		EntityManager connection = null;

		try {
			connection = acquire();

			Query query = getSeverityCountQuery(severity, null, connection);

			return getTotal(query);
		} finally {
			release(connection);
		}

	}

	@Override
	public int getTotalNumEventsByOriginator(String originator) {

		EntityManager connection = null;

		try {
			connection = acquire();

			Query query = getOriginatorCountQuery(originator, null, connection);

			return getTotal(query);

		} finally {
			release(connection);
		}

	}

	@Override
	public int getTotalNumEventsByParticipants(List<Resource> eventParticipants) {

		EntityManager connection = null;

		try {
			connection = acquire();

			Query query = getParticipantCountQuery(eventParticipants, null, connection);

			return getTotal(query);

		} finally {
			release(connection);
		}
	}

	/*
	 * The following methods all get the appropriate Query.
	 */

	private Query getListAllQuery(Pagination page, EntityManager connection) {

		// JPA Query
		Query query = connection.createQuery(BASIC_QUERY + // Basic select events
				QueryUtils.getQueryTimestampFilter(page, "WHERE") + // WHERE added
				orderByClause(page)); // Order by property with order type

		// Set Pagination filter
		QueryUtils.populateQueryTimestampFilter(query, page);

		// Set Pagination range
		setRange(query, page);

		return query;
	}

	private Query getListAllCountQuery(Pagination page, EntityManager connection) {

		// JPA Query
		Query query = connection.createQuery(COUNT_QUERY // Basic count events
				+ QueryUtils.getQueryTimestampFilter(page, "WHERE")); // WHERE added

		// Set Pagination filter
		QueryUtils.populateQueryTimestampFilter(query, page);

		return query;
	}

	/**
	 * The username is bound as a parameter, not pasted into the JPQL.
	 */
	private Query getOriginatorQuery(String username, Pagination page, EntityManager connection) {

		// JPA Query
		Query query = connection.createQuery(BASIC_QUERY // Basic select events
				+ "WHERE e.originator = :username " // Where condition
				+ QueryUtils.getQueryTimestampFilter(page, "AND") // AND added
				+ orderByClause(page)); // Order by property with order type

		// Set Search Criteria filter
		query.setParameter("username", username);

		// Set Pagination filter
		QueryUtils.populateQueryTimestampFilter(query, page);

		// Set Pagination Range
		setRange(query, page);

		return query;
	}

	private Query getOriginatorCountQuery(String username, Pagination page, EntityManager connection) {

		// JPA Query
		Query query = connection.createQuery(COUNT_QUERY // Basic count events
				+ "WHERE e.originator = :username " // Where condition
				+ QueryUtils.getQueryTimestampFilter(page, "AND")); // AND added

		// Set Search Criteria filter
		query.setParameter("username", username);

		// Set Pagination filter
		QueryUtils.populateQueryTimestampFilter(query, page);

		return query;
	}

	/**
	 * The JPQL comes from EventParticipantQueryBuilder with inlined literals; only the timestamp
	 * filter values are filled in here.
	 */
	private Query getParticipantQuery(List<Resource> eventParticipants, Pagination page, EntityManager connection) {

		Query query = connection.createQuery(EventParticipantQueryBuilder.buildQuery(eventParticipants, page));

		QueryUtils.populateQueryTimestampFilter(query, page);

		setRange(query, page);

		return query;
	}

	private Query getParticipantCountQuery(List<Resource> eventParticipants, Pagination page, EntityManager connection) {

		Query query = connection.createQuery(EventParticipantQueryBuilder.buildCountQuery(eventParticipants, page));

		QueryUtils.populateQueryTimestampFilter(query, page);

		return query;
	}

	private Query getSeverityQuery(String severity, Pagination page, EntityManager connection) {

		// JPA Query
		Query query = connection.createQuery(BASIC_QUERY // Basic select events
				+ "WHERE e.severity = :severity " // Where condition
				+ QueryUtils.getQueryTimestampFilter(page, "AND") // AND added
				+ orderByClause(page)); // Order by property with order type

		// Set Search Criteria filter
		query.setParameter("severity", severity);

		// Set Pagination filter
		QueryUtils.populateQueryTimestampFilter(query, page);

		// Set Pagination Range
		setRange(query, page);

		return query;
	}

	private Query getSeverityCountQuery(String severity, Pagination page, EntityManager connection) {

		// JPA Query
		Query query = connection.createQuery(COUNT_QUERY // Basic count events
				+ "WHERE e.severity = :severity " // Where condition
				+ QueryUtils.getQueryTimestampFilter(page, "AND")); // AND added

		// Set Search Criteria filter
		query.setParameter("severity", severity);

		// Set Pagination filter
		QueryUtils.populateQueryTimestampFilter(query, page);

		return query;
	}

	/*
	 * Converts the results to EventMessage, and adds them to the list
	 *    @param events
	 *    @param query
	 */
	private void getResults(List<EventMessage> events, Query query) {
		// Every row must be an EventMessageEntity, or the cast throws ClassCastException. A new
		// converter is created for each row.
		List<?> results = query.getResultList();
		for (Object result : results) {
			events.add(new EntityToEventMessageConverter().convert((EventMessageEntity) result));
		}
	}
	
	/*
	 * Returns the count result of totalQuery
	 *    @param totalQuery
	 */
	private int getTotal(Query totalQuery) {
		// A JPQL count comes back as a Long. parseInt of its text throws NumberFormatException
		// above Integer.MAX_VALUE rather than wrapping.
		Long o = (Long) totalQuery.getSingleResult();
		return Integer.parseInt(o.toString());
	}

	// unsupported operations within JPA
	@Override
	public void removeEvents(Pagination pagination, String domainId) {}

	@Override
	public List<EventMessage> exportEvents(Pagination pagination) {
		return null;
	}

	/**
	 * Returns null in this store, so getAllEventsForUser returns null for domain admins.
	 */
	@Override
	public List<EventMessage> getEventsByDomainId(String domainId, Pagination pagination) {
		return null;
	}

}
