/*
 * Reads, writes and deletes event messages kept in an event store, and localizes each event it
 * returns by attaching the request locale and the shared message bundle. Writing builds an
 * EventMessage from a message key, an originator, participant ids and optional resources; the
 * participant id "*" makes an event visible to everyone. Reads by originator, participants or
 * severity keep only events the current user may see. Reads and removals scoped to a domain go
 * through the domain role checker, which neither constructor sets, so it must be supplied by
 * setter first. Several methods write a total back into the caller's Pagination, which serves as
 * both input and output.
 */
package com.ibm.cfs.services.base.impl.internal;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.EventServices;
import com.ibm.cfs.app.services.exceptions.EventMessageException;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.EventMessage;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.EventMessageEvent;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.EventStore;
import com.ibm.cfs.services.base.AbstractServices;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class EventServicesImpl extends AbstractServices implements EventServices {

	/**
	 * This bundle is attached to every event returned or logged, so each event can render its text
	 * in the request locale.
	 */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private EventStore eventStore;

	private DomainStore domainStore;

	/**
	 * Needed by removeEvents for a specific domain and by getEventsByDomainId; neither constructor
	 * assigns it.
	 */
	private RoleChecker<Domain> domainRoleChecker;

	public EventServicesImpl(EventStore eventStore, DomainStore domainStore) {
		this.eventStore = eventStore;
		this.domainStore = domainStore;
	}

	public EventServicesImpl(EventStore eventStore, DomainStore domainStore, CFSContext context) {
		super(context);
		this.eventStore = eventStore;
		this.domainStore = domainStore;
	}

	/**
	 * List all events stored in DB.<br>
	 * 
	 * @param pagination
	 *            Filtered result if the pagination contains filter(s), otherwise all result.
	 * @return List of events for all users.
	 */
	public Collection<EventMessage> listAllEvents(
			Pagination pagination) {
		// Returns every stored event matching the pagination, with no visibility filtering, unlike
		// the originator, participant and severity reads.
		return initEventLocales(eventStore.listAllEvents(pagination));
	}

	/**
	 * Internal use only to simplify repetitive initialization of the locale
	 * and localized messages of the events.
	 * 
	 * @param events
	 * @return the same events
	 */
	private Collection<EventMessage> initEventLocales(Collection<EventMessage> events) {
		// A null collection is rejected; otherwise each event is changed in place and the same
		// collection is returned.
		if (events == null) {
			throw new IllegalArgumentException(
					MESSAGES.getString(locale, "illegal.argument.exception.eventservicesimpl.events.null"));
		}
		Iterator<EventMessage> eventIterator = events.iterator();
		while (eventIterator.hasNext()) {
			EventMessage eventMessage = eventIterator.next();
			eventMessage.setLocale(locale);
			eventMessage.setLocalizedMessages(MESSAGES);
		}
		return events;
	}

	public Collection<EventMessage> getAllEventsForUser(User user,
			Pagination pagination) {
		// A null user yields an empty list rather than an error, and the pagination total is left
		// untouched.
		if (user != null) {
			return initEventLocales(eventStore.getAllEventsForUser(user, pagination));
		} else {
			return new ArrayList<EventMessage> ();
		}
	}

	public EventMessage getEventById(String eventId) {
		// re-initialize the event messages for this request...

		EventMessage event = eventStore.getEventById(eventId);
		// An unknown id returns null; only a found event is localized.
		if (event != null) {
			event.setLocale(locale);
			event.setLocalizedMessages(MESSAGES);
		}
		return event;
	}

	public Collection<EventMessage> getRecentEventsForUser(User user,
			Pagination pagination) {

		// A zero or negative count, or a null user, logs a warning and returns an empty list
		// without setting the total.
		if (pagination.getCount() <= 0) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage(
					"log.warning.eventservicesimpl.need.positive.number",
					new Object[] { pagination.getCount() }));
			return new ArrayList<EventMessage> ();
		} else if (user == null) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage(
					"log.warning.eventservicesimpl.null.user"));
			return new ArrayList<EventMessage> ();
		}

		Collection<EventMessage>events = getAllEventsForUser(user, pagination);
		// The total becomes the number of events on the returned page, as given back by the store
		// for this pagination.
		pagination.setTotal(events.size());

		return initEventLocales(events);
	}

	@Override
	public void logAllUsersEvent(String messageKey, String originatorName,
			Resource... eventResources) {
		Collection<String> allUsersId = new ArrayList<String>();
		// Using "*" as the sole participant makes filterByVisibility keep the event for every
		// user.
		allUsersId.add("*");
		logEvent(messageKey, originatorName, allUsersId, eventResources);
	}

	@Override
	public void logEvent(String messageKey, String originatorName,
			Collection<String> participantIds, Resource... eventResources) {
		// Arguments are checked in this order, participants, message key, then originator, so the
		// first null one decides the error text.
		if (participantIds == null) {
			throw new IllegalArgumentException(
					MESSAGES.getString(locale,
							"illegal.argument.exception.eventservicesimpl.participants.null"));
		}
		if (messageKey == null) {
			throw new IllegalArgumentException(
					MESSAGES.getString(locale,
							"illegal.argument.exception.eventservicesimpl.events.message.null"));
		}
		if (originatorName == null) {
			throw new IllegalArgumentException(
					MESSAGES.getString(locale,
							"illegal.argument.exception.eventservicesimpl.originator.null"));
		}

		// var-arg
		EventMessage event = new EventMessage(messageKey, new String[] {

		});
		// The event is built with an empty argument array, so its text comes from the key alone;
		// it is localized here so the log line below can render it.
		event.setLocale(locale);
		event.setLocalizedMessages(MESSAGES);
		event.setOriginator(originatorName);
		event.addAllInterestedParties(participantIds);

		// An explicitly null varargs array is tolerated and simply adds no resources.
		if (eventResources != null) {
			for (Resource resource : eventResources) {
				event.addEventResource(resource);
			}
		}
		eventStore.saveEvent(event);
		Log.getInstance().finer("Logged event: " + event);
	}

	public Collection<EventMessage> getEventsForOriginator(User user,
			Pagination pagination) {
		// The user's name is used as the originator key, so the user must not be null.
		Collection<EventMessage> events = eventStore.getEventsByOriginator(user.getName(), pagination);
		// filter events for privileges.
		return initEventLocales(filterByVisibility(events, pagination));
	}

	public Collection<EventMessage> getEventsForParticipants(List<Resource> eventParticipants,
			Pagination pagination) {

		Collection<EventMessage> events = eventStore
				.getEventsByEventParticipants(eventParticipants, pagination);
		// filter events for privileges.
		return initEventLocales(filterByVisibility(events, pagination));
	}

	public Collection<EventMessage> getEventsBySeverityLevel(String severity,
			Pagination pagination) {
		Collection<EventMessage> events = eventStore.getEventsBySeverity(severity, pagination);
		// filter events for privileges
		return initEventLocales(filterByVisibility(events, pagination));

	}

	/**
	 * Filters out events from the provided Collection if the current user does
	 * not have access to these events. Everyone has access to events with
	 * the '*' event destination.
	 * 
	 * The total of the pagination is set to the size of the filtered list.
	 */
	private Collection<EventMessage> filterByVisibility(Collection<EventMessage> events,
			Pagination pagination) {
		List<EventMessage> targetList = new ArrayList<EventMessage>();
		Log.getInstance().finer("Filter the event list by the event visibility.");
		// Filtering runs after the store has paged the results, so a page can come back shorter
		// than requested. For example, events with parties {"*"}, {u1} and {u2}, read by user u1,
		// keep the first two and set the total to 2.
		for (EventMessage event : events) {
			if (event.isInterestedParty("*") ||
					event.isInterestedParty(context.getUser().getId()) )
			targetList.add(event);
		}
		pagination.setTotal(targetList.size());
		return targetList;
	}

	public void removeEvents(Pagination pagination, String domainId)
			throws EventMessageException {
		User user = context.getUser();

		// A null domain id is treated as "*", meaning all domains.
		if (domainId == null) {
			domainId = "*";
		}

		// A named domain must exist and the user must be allowed to read its events; the error
		// lists the roles that may do so.
		if (!domainId.equals("*")) {

			Domain domain = domainStore.getDomain(domainId);

			if (domain == null) {
				throw new ResourceDoesNotExistException(domainId, locale);
			} else {
				if (!domainRoleChecker.can(context.getUser(),
						EventMessageEvent.Action.EVENT_MESSAGE_GET_BY_DOMAIN_ID,
						domain)) {
					throw new EventMessageException(
							MESSAGES,
							"exception.domain.user.not.authorized",
							new Object[] {
									context.getUser().getUsername(),
									Role.convertToString(
											this.getDomainRoleChecker()
													.whoCan(
															EventMessageEvent.Action.EVENT_MESSAGE_GET_BY_DOMAIN_ID),
											context.getLocale()) });
				}
			}

		}

		// A domain admin outside the default domain who asked for "*" is narrowed to their own
		// domain, while an admin of the default domain keeps "*". Any other user may remove only
		// events they originated, and "*" becomes their own domain.
		if (user.isDomainAdmin()) {
			if (user.getDomain().isDefaultDomain() == false) {
				if (domainId.equals("*")) {
					domainId = user.getDomain().getId();
				}
			}
		} else {
			pagination.addFilter(EventMessage.Attribute.ORIGINATOR,
					user.getName());
			if (domainId.equals("*")) {
				domainId = user.getDomain().getId();
			}
		}

		eventStore.removeEvents(pagination, domainId);
	}

	public Collection<EventMessage> exportEvents(Pagination pagination) {
		// re-initialize the event messages for this request in the user request
		// locale
		return initEventLocales(eventStore.exportEvents(pagination));

	}

	public RoleChecker<Domain> getDomainRoleChecker() {
		return domainRoleChecker;
	}

	@Override
	public void setDomainRoleChecker(RoleChecker<Domain> domainRoleChecker) {
		this.domainRoleChecker = domainRoleChecker;
	}

	public Collection<EventMessage> getEventsByDomainId(String domainId, Pagination pagination) throws EventMessageException {
		// The order is: reject a null id, require the domain to exist, check authorization, then
		// read. The total is set to the size of the list returned for this pagination.
		if (domainId == null) {
			throw new IllegalArgumentException(MESSAGES.getString(locale,
					"illegal.argument.domain.id.null"));
		}

		Domain domain = domainStore.getDomain(domainId);

		if (domain == null) {
			throw new ResourceDoesNotExistException(domainId, locale);
		}

		if (!domainRoleChecker.can(context.getUser(),
				EventMessageEvent.Action.EVENT_MESSAGE_GET_BY_DOMAIN_ID, domain)) {
			throw new EventMessageException(
					MESSAGES,
					"exception.domain.user.not.authorized",
					new Object[] {
							context.getUser().getUsername(),
							Role.convertToString(
									this.getDomainRoleChecker()
											.whoCan(
													EventMessageEvent.Action.EVENT_MESSAGE_GET_BY_DOMAIN_ID),
									context.getLocale()) });
		}

		List<EventMessage> foundEvents = eventStore.getEventsByDomainId(domainId, pagination);
		pagination.setTotal(foundEvents.size());
		return initEventLocales(foundEvents);

	}

}
