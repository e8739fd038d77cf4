/*
 * Stores, reads, counts and deletes event messages through JPA, converting between the core
 * EventMessage resource and EventMessageEntity in each direction. Every public method acquires an
 * EntityManager from the superclass and releases it in a finally block, so a failure never leaves
 * one held. List methods build a select that carries the caller's sort order, time window and
 * optional start/count range, then run a matching count query without the range and write that
 * count into the Pagination as its total. The Pagination is therefore both read and written by
 * most calls. Bulk removal uses native SQL in one transaction, deleting link rows before event
 * rows.
 */
package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.EventMessage;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.EventMessageToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToEventMessageConverter;
import com.ibm.cfs.persistence.jpa.internal.Log;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.EventMessageEntity;
import com.ibm.cfs.persistence.jpa.resources.EventParticipantEntity;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.stores.EventStore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class EventStoreImpl extends AbstractStoreImpl implements EventStore {

    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * The select and count prefixes end with a space so a WHERE clause, a timestamp filter or an
     * ORDER BY can be appended directly; both alias the entity as e, which every appended fragment
     * relies on.
     */
    private static final String BASIC_QUERY = "SELECT e FROM EventMessageEntity e ";

    private static final String COUNT_QUERY = "SELECT count(e.id) FROM EventMessageEntity e ";

    /**
     * Used with createNativeQuery, so this text and the two statements below are run as SQL
     * against tables; the trailing alias lets the appended filters and subqueries refer to columns
     * as e.x.
     */
    private static final String DELETE_SQL = "DELETE FROM EventMessageEntity e ";

    /**
     * Deletes rows of the table linking events to participants; the alias ee is what the EXISTS
     * subquery correlates on.
     */
    private static final String DELETE_RELATION_SQL = "DELETE FROM EVENTMESSAGEENTITY_EVENTPARTICIPANTENTITY ee ";

    /**
     * Deletes rows of the table holding each event's interested party ids; the alias ei is
     * correlated by the EXISTS subquery the same way.
     */
    private static final String DELETE_COLLECTION_SQL = "DELETE FROM EVENTMESSAGEENTITY_INTERESTEDPARTIESIDS ei ";

    /**
     * Used only by saveEvent to copy the stored entity's state back into the caller's
     * EventMessage; the read paths create their own converters.
     */
    private EntityToEventMessageConverter converter;

    public EventStoreImpl() {
        converter = new EntityToEventMessageConverter();
    }

    /**
     * The database path is handed to AbstractStoreImpl; the converter is set up the same way as in
     * the no-argument constructor.
     */
    public EventStoreImpl(String databasePath) {
        super(databasePath);
        converter = new EntityToEventMessageConverter();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void saveEvent(EventMessage event) {
        log.finest("Saving new event...");
        EventMessageEntity entity = new EventMessageToEntityConverter().convert(event);

        // Validation finishes before any EntityManager is acquired, so a participant lacking an id
        // or resource type fails with IllegalArgumentException and nothing is written.
        for (EventParticipantEntity eventParticipant : entity.getEventParticipants()) {
            if (eventParticipant.getId() == null || eventParticipant.getResourceType() == null) {
                throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.event.storeimpl.event.participant.id.null")); //$NON-NLS-1$
            }
        }

        EntityManager em = null;
        try {
            em = acquire();

            // Each participant is merged and committed in its own transaction before the event, so
            // participant rows exist when the event's relation to them is merged. If a later
            // commit fails, participants already committed stay stored.
            for (EventParticipantEntity eventParticipant : entity.getEventParticipants()) {
                em.getTransaction().begin();
                em.merge(eventParticipant);
                em.getTransaction().commit();
            }

            em.getTransaction().begin();
            em.merge(entity);
            em.getTransaction().commit();

        }
        catch (Exception e) {
            // Any failure, including a failed commit, is turned into the store's exception by
            // getException, and release still runs in the finally block.
            throw getException(e);
        }
        finally {
            release(em);
        }

        // Copy the saved entity state back into the event.
        converter.convert(entity, event);
        log.finest("Saved event: " + event.getMessageKey()); //$NON-NLS-1$

    }

    /**
    * {@inheritDoc}
    */
    @Override
    public EventMessage getEventById(String eventId) {
        EventMessageEntity event = null;

        EntityManager em = null;
        try {
            em = acquire();
            // Looks up by primary key; JPA find returns null when no row has this id, and that
            // null is what gets converted.
            event = em.find(EventMessageEntity.class, eventId);
            return new EntityToEventMessageConverter().convert(event);
        }
        finally {
            release(em);
        }
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Collection<EventMessage> listAllEvents(Pagination page) {
        log.finest("Retrieving all events..."); //$NON-NLS-1$
        List<EventMessage> events = new ArrayList<EventMessage>();

        EntityManager em = null;
        try {
            em = acquire();

            // The page query carries sort, time window and range, while the count query uses the
            // same time window with no range, so the total is the full number of matches and not
            // the page size.
            Query query = getListAllQuery(page, em);
            getResults(events, query);

            query = getListAllCountQuery(page, em);
            page.setTotal(getTotal(query));
        }
        finally {
            release(em);
        }

        log.finest("Found " + events.size() + " event" + (events.size() == 1 ? "." : "s.")); //$NON-NLS-1$ //$NON-NLS-2$
        return events;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<EventMessage> getAllEventsForUser(User user, Pagination page) {
        log.finest("Retrieving events for user id '" + user.getId() + "'."); //$NON-NLS-1$ //$NON-NLS-2$

        Collection<EventMessage> events = null;
        // The user entity is loaded only to confirm the user exists; the role flags used below
        // come from the passed User, not from the entity.
        UserEntity userEntity = getUser(user.getId());

        // If there is no associated user entity, return 0 available events.
        if (userEntity == null) {
            events = new ArrayList<EventMessage>();
        }
        else {
            // If the user is an administrator, return all of the events available.
            if (user.isSCEAdmin()) {
                // SCE admin is tested first, so a user flagged as both admin kinds sees every
                // event. Domain admins see events for their domain, and everyone else gets the
                // in-memory interested-party filter.
                events = listAllEvents(page);
            }
            else if (user.isDomainAdmin()) {
                events = getEventsByDomainId(user.getDomain().getId(), page);
            }
            else {
                events = getNonAdminEvents(user.getId(), page);
            }
        }
        return events;
    }

    /**
     * Loads every event with paging switched off, keeps those whose interested parties include "*"
     * or this user id, then applies start/count to that filtered list in memory. The total is
     * reset to the filtered count.
     */
    private Collection<EventMessage> getNonAdminEvents(String userId, Pagination page) {
        boolean pagingEnabled = page.isEnabled();
        // With paging disabled, setRange leaves the query unbounded, so all events are loaded. The
        // flag is restored before slicing so the caller's Pagination is unchanged apart from its
        // total.
        page.setEnabled(false);
        Collection<EventMessage> allEvents = listAllEvents(page);
        page.setEnabled(pagingEnabled);
        List<EventMessage> foundEvents = new ArrayList<EventMessage>();
        for (EventMessage event : allEvents) {
            // keep events meant for everyone or for this user
            if (event.isInterestedParty("*") || event.isInterestedParty(userId)) {
                foundEvents.add(event);
            }
        }

        // Replaces the unfiltered total that listAllEvents wrote, so the caller sees how many
        // events this user may see.
        page.setTotal(foundEvents.size());
        if (!pagingEnabled)
            return foundEvents;
        // zap all the events that are out side of the range
        if (page.getStart() >= foundEvents.size())
            return new ArrayList<EventMessage>();

        // trim the number of events returned based on where the
        // start event ends. i.e., it could be lt the count of events
        // that the page asked for.
        int countAvailable = page.getTotal() - page.getStart();
        // Example: 25 visible events, start 20, count 10 gives countAvailable 5, countToReturn 5
        // and end 25, so subList(20, 25) is returned. With start 30 the earlier check has already
        // returned an empty list.
        int countToReturn = countAvailable > page.getCount() ? page.getCount() : countAvailable;
        int end = countToReturn + page.getStart();

        // Copies the slice into a new list, so the result does not depend on foundEvents.
        List<EventMessage> events = new ArrayList<EventMessage>(foundEvents.subList(page.getStart(), end));

        log.finest("Found " + events.size() + " event" + (events.size() == 1 ? "." : "s.")); //$NON-NLS-1$ //$NON-NLS-2$
        return events;
    }

    /**
     * Returns null for a null id or for an id with no matching row; the caller only tests for
     * null.
     */
    private UserEntity getUser(String userId) {
        UserEntity user = null;

        if (userId == null) {
            Log.getInstance().finer("Cannot get events for null user id."); //$NON-NLS-1$
            return null;
        }

        EntityManager em = null;
        try {
            em = acquire();
            user = em.find(UserEntity.class, userId);

            if (user != null) {
                return user;
            }

            Log.getInstance().finer("Cannot get events for null user id."); //$NON-NLS-1$
        }
        finally {
            release(em);
        }
        return null;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Collection<EventMessage> getEventsByOriginator(String username, Pagination page) {
        log.finest("Retrieving all events created by user " + username + " ..."); //$NON-NLS-1$ //$NON-NLS-2$
        List<EventMessage> events = new ArrayList<EventMessage>();

        EntityManager em = null;

        try {
            em = acquire();

            // The username is bound as a named parameter in both the page and the count query, so
            // it never becomes part of the query text.
            Query query = getOriginatorQuery(username, page, em);
            getResults(events, query);

            query = getOriginatorCountQuery(username, page, em);
            page.setTotal(getTotal(query));
        }
        finally {
            release(em);
        }

        log.finest("Found " + events.size() + " event" + (events.size() == 1 ? "." : "s.")); //$NON-NLS-1$ //$NON-NLS-2$
        return events;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Collection<EventMessage> getEventsByEventParticipants(List<Resource> participants, Pagination page) {
        log.finest("Retrieving all events for Event Participants ..."); //$NON-NLS-1$

        List<EventMessage> events = new ArrayList<EventMessage>();

        EntityManager em = null;

        try {
            em = acquire();

            // The participant queries come entirely from EventParticipantQueryBuilder; this method
            // adds only the timestamp parameters and the range.
            Query query = getParticipantQuery(participants, page, em);
            getResults(events, query);

            query = getParticipantCountQuery(participants, page, em);
            page.setTotal(getTotal(query));
        }
        catch (IllegalArgumentException iae) {
            // Per JPA, createQuery and setParameter throw IllegalArgumentException for a malformed
            // query or bad parameters. Here that is reported as a DatabaseException with its own
            // message key, and the cause is not kept.
            throw new DatabaseException(MESSAGES, "exception.database.query.by.eps"); //$NON-NLS-1$
        }
        finally {
            release(em);
        }

        log.finest("Found " + events.size() + " event" + (events.size() == 1 ? "." : "s.")); //$NON-NLS-1$ //$NON-NLS-2$
        return events;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Collection<EventMessage> getEventsBySeverity(String severity, Pagination page) {
        log.finest("Retrieving all events by severity " + severity + " ..."); //$NON-NLS-1$ //$NON-NLS-2$
        List<EventMessage> events = new ArrayList<EventMessage>();

        EntityManager em = null;
        try {
            em = acquire();

            Query query = getSeverityQuery(severity, page, em);
            getResults(events, query);

            // The count is filtered on the same severity and time window as the page query, but
            // with no range.
            query = getSeverityCountQuery(severity, page, em);
            page.setTotal(getTotal(query));
        }
        finally {
            release(em);
        }

        log.finest("Found " + events.size() + " event" + (events.size() == 1 ? "." : "s.")); //$NON-NLS-1$ //$NON-NLS-2$
        return events;
    }

    /**
     * When paging is disabled, neither offset nor limit is set, and the query returns every match.
     * The start is the zero-based offset given to setFirstResult.
     */
    private void setRange(Query query, Pagination page) {
        if (page.isEnabled()) {
            query.setFirstResult(page.getStart());
            query.setMaxResults(page.getCount());
        }
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public int getTotalNumEvents() {
        EntityManager em = null;
        try {
            em = acquire();
            // No Pagination is given to the count builder, and the count is returned directly
            // rather than written into any page. The three total methods below follow the same
            // pattern.
            Query query = getListAllCountQuery(null, em);
            return getTotal(query);
        }
        finally {
            release(em);
        }
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public int getTotalNumEventsBySeverity(String severity) {
        EntityManager em = null;
        try {
            em = acquire();
            Query query = getSeverityCountQuery(severity, null, em);
            return getTotal(query);
        }
        finally {
            release(em);
        }
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public int getTotalNumEventsByOriginator(String username) {
        EntityManager em = null;
        try {
            em = acquire();
            Query query = getOriginatorCountQuery(username, null, em);
            return getTotal(query);
        }
        finally {
            release(em);
        }
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public int getTotalNumEventsByParticipants(List<Resource> participants) {
        EntityManager em = null;
        try {
            em = acquire();
            Query query = getParticipantCountQuery(participants, null, em);
            return getTotal(query);
        }
        finally {
            release(em);
        }
    }

    /**
     * Builds the ORDER BY suffix from the page's sort field and order. For example, sortBy
     * "timestamp" and order "DESC" give "ORDER BY e.timestamp DESC". An empty order gives "ORDER
     * BY e.timestamp " and leaves the direction to the database.
     */
    private static String orderByClause(Pagination page) {
        String sortBy = String.valueOf(page.getSortBy());
        String order = String.valueOf(page.getOrder());
        String direction = order.trim();
        // The sort field is concatenated into the query text, so it must be a dotted identifier
        // path. Anything else stops the query with IllegalArgumentException.
        if (!isPathExpression(sortBy)) {
            throw new IllegalArgumentException("Invalid sort field: " + sortBy); //$NON-NLS-1$
        }
        // The trimmed order is checked, but the untrimmed value is appended. Surrounding spaces
        // are allowed and end up in the query text.
        if (!(direction.isEmpty() || direction.equalsIgnoreCase("ASC") || direction.equalsIgnoreCase("DESC"))) { //$NON-NLS-1$ //$NON-NLS-2$
            throw new IllegalArgumentException("Invalid sort order: " + order); //$NON-NLS-1$
        }
        return "ORDER BY e." + sortBy + " " + order; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Accepts only segments that start with a Java identifier start character and continue with
     * identifier characters. For example, "timestamp" and "user.name" pass, while "name desc",
     * "a;b" and "1x" fail.
     */
    private static boolean isPathExpression(String value) {
        // The -1 limit keeps trailing empty segments, so "a." and "a..b" yield an empty part and
        // are rejected.
        for (String part : value.split("\\.", -1)) { //$NON-NLS-1$
            if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                if (!Character.isJavaIdentifierPart(part.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    private Query getListAllQuery(Pagination page, EntityManager em) {

        // WHERE is used as the conjunction because this query has no other condition the time
        // filter could follow.
        Query query = em.createQuery(BASIC_QUERY + QueryUtils.getQueryTimestampFilter(page, "WHERE") + orderByClause(page)); //$NON-NLS-1$

        QueryUtils.populateQueryTimestampFilter(query, page);
        setRange(query, page);

        return query;
    }

    private Query getListAllCountQuery(Pagination page, EntityManager em) {
        Query query = em
                        .createQuery(COUNT_QUERY + QueryUtils.getQueryTimestampFilter(page, "WHERE")); //$NON-NLS-1$
        QueryUtils.populateQueryTimestampFilter(query, page);
        return query;
    }

    private Query getOriginatorQuery(String username, Pagination page, EntityManager em) {
        // The originator condition already opens the WHERE clause, so the time filter is joined
        // with AND.
        Query query = em.createQuery(BASIC_QUERY + "WHERE e.originator = :username " //$NON-NLS-1$
                        + QueryUtils.getQueryTimestampFilter(page, "AND") + orderByClause(page)); //$NON-NLS-1$
        query.setParameter("username", username); //$NON-NLS-1$
        QueryUtils.populateQueryTimestampFilter(query, page);
        setRange(query, page);

        return query;
    }

    private Query getOriginatorCountQuery(String username, Pagination page, EntityManager em) {
        Query query = em.createQuery(COUNT_QUERY + "WHERE e.originator = :username " //$NON-NLS-1$
                        + QueryUtils.getQueryTimestampFilter(page, "AND")); //$NON-NLS-1$
        query.setParameter("username", username); //$NON-NLS-1$
        QueryUtils.populateQueryTimestampFilter(query, page);

        return query;
    }

    private Query getParticipantQuery(List<Resource> participants, Pagination page, EntityManager em) {

        // Unlike the other page queries, no orderByClause is added here; any ordering comes from
        // the builder's text.
        Query query = em.createQuery(EventParticipantQueryBuilder.buildQuery(participants, page));
        QueryUtils.populateQueryTimestampFilter(query, page);

        setRange(query, page);

        return query;

    }

    private Query getParticipantCountQuery(List<Resource> participants, Pagination page, EntityManager em) {

        Query query = em.createQuery(EventParticipantQueryBuilder.buildCountQuery(participants, page));
        QueryUtils.populateQueryTimestampFilter(query, page);

        return query;
    }

    private Query getSeverityQuery(String severity, Pagination page, EntityManager em) {
        // Same layout as the originator query: the named severity parameter opens WHERE, the time
        // filter follows with AND, and then the sort order comes.
        Query query = em.createQuery(BASIC_QUERY + "WHERE e.severity = :severity " //$NON-NLS-1$
                        + QueryUtils.getQueryTimestampFilter(page, "AND") + orderByClause(page)); //$NON-NLS-1$
        query.setParameter("severity", severity); //$NON-NLS-1$
        QueryUtils.populateQueryTimestampFilter(query, page);
        setRange(query, page);

        return query;
    }

    private Query getSeverityCountQuery(String severity, Pagination page, EntityManager em) {
        Query query = em.createQuery(COUNT_QUERY + "WHERE e.severity = :severity " //$NON-NLS-1$
                        + QueryUtils.getQueryTimestampFilter(page, "AND")); //$NON-NLS-1$
        query.setParameter("severity", severity); //$NON-NLS-1$
        QueryUtils.populateQueryTimestampFilter(query, page);

        return query;
    }

    @SuppressWarnings("unchecked")
    private void getResults(List<EventMessage> events, Query query) {
        // Appends to the caller's list rather than returning a new one; each row is converted into
        // an EventMessage in result order.
        List<EventMessageEntity> results = query.getResultList();

        EntityToEventMessageConverter converter = new EntityToEventMessageConverter();
        for (Object object : results) {
            EventMessageEntity entity = (EventMessageEntity) object;
            events.add(converter.convert(entity));
        }
    }

    private int getTotal(Query query) {
        // A JPQL count returns a Long. Parsing its string form throws NumberFormatException if the
        // count exceeds Integer.MAX_VALUE.
        Long total = (Long) query.getSingleResult();
        return Integer.parseInt(total.toString());
    }

    @Override
    public void removeEvents(Pagination pagination, String domainId) {
        log.finest("Clearing event messages...");

        EntityManager em = null;

        try {
            em = acquire();

            // All three deletes share one transaction, so they commit together.
            em.getTransaction().begin();

            Query queryRelation = null;
            Query queryCollection = null;
            Query query = null;

            // All three statements are built before any of them runs, so a failure while building
            // leaves the database untouched.
            queryRelation = buildRemoveEventParticipantQuery(pagination, em, domainId);

            queryCollection = buildRemoveEventInterestedpartiesQuery(pagination, em, domainId);

            query = buildRemoveEventQuery(pagination, em, domainId);

            // Link rows and interested party rows are deleted first. Their EXISTS subqueries match
            // through the event rows, and once those rows are deleted the subqueries would match
            // nothing.
            queryRelation.executeUpdate();
            queryCollection.executeUpdate();
            int clearedNum = query.executeUpdate();
            em.getTransaction().commit();

            log.finest("Cleared " + clearedNum + " event messages.");

        }
        catch (Exception e) {
            // The error is logged before being turned into the store exception; release still
            // closes out the EntityManager in finally.
            logError(e);
            throw getException(e);
        }
        finally {
            release(em);
        }
    }

    private Query buildRemoveEventQuery(Pagination pagination, EntityManager em,
            String domainId) {

        StringBuffer sb = null;
        // Field filters, the domain filter and the time window are combined by the inherited
        // addFilter helpers into the condition text after DELETE_SQL.
        sb = addFilter(buildFilterSql(pagination));
        sb = addFilter(sb, buildDomainFilterSql(pagination,domainId, ""));
        sb = addFilter(sb, getQueryTimestampFilter(pagination, ""));

        Query query = em.createNativeQuery(DELETE_SQL + sb.toString());

        // The positional numbers match getQueryTimestampFilter: with both times, ?1 is the start
        // and ?2 the end. With only a start or only an end, that single value is ?1.
        if (pagination != null) {
            if (pagination.getStartTime() != null) {
                if (pagination.getEndTime() != null) {
                    query.setParameter(1, pagination.getStartTime());
                    query.setParameter(2, pagination.getEndTime());
                }
                else {
                    query.setParameter(1, pagination.getStartTime());
                }
            }
            else {
                if (pagination.getEndTime() != null) {
                    query.setParameter(1, pagination.getEndTime());
                }
            }
        }

        return query;
    }

    private Query buildRemoveEventParticipantQuery(Pagination pagination, EntityManager em,
            String domainId) {
        String filterSql = buildFilterSql(pagination);
        // The subquery already has its own WHERE on the id correlation, so a non-empty field
        // filter must be joined with AND.
        if (!filterSql.equals(""))
            filterSql = ((" AND ")).concat(filterSql);

        // The time filter and domain filter carry their own AND, so the subquery conditions line
        // up after the correlation.
        String dateQuery = getQueryTimestampFilter(pagination, "AND");

        String domainFilterSql = buildDomainFilterSql(pagination, domainId, "AND");
        Query query = em.createNativeQuery(DELETE_RELATION_SQL + "WHERE EXISTS (SELECT e.id from EVENTMESSAGEENTITY e WHERE e.ID = ee.EVENTMESSAGEENTITY_ID " + filterSql + domainFilterSql + dateQuery + ")");

        if (pagination != null) {
            if (pagination.getStartTime() != null) {
                if (pagination.getEndTime() != null) {
                    query.setParameter(1, pagination.getStartTime());
                    query.setParameter(2, pagination.getEndTime());
                }
                else {
                    query.setParameter(1, pagination.getStartTime());
                }
            }
            else {
                if (pagination.getEndTime() != null) {
                    query.setParameter(1, pagination.getEndTime());
                }
            }
        }

        return query;
    }

    private Query buildRemoveEventInterestedpartiesQuery(Pagination pagination, EntityManager em,
            String domainId) {
        String filterSql = buildFilterSql(pagination);
        if (!filterSql.equals(""))
            filterSql = ((" AND ")).concat(filterSql);

        String dateQuery = getQueryTimestampFilter(pagination, "AND");

        String domainFilterSql = buildDomainFilterSql(pagination, domainId, "AND");
        // Identical in shape to the participant delete, but correlated on the interested party
        // table through ei.
        Query query = em.createNativeQuery(DELETE_COLLECTION_SQL + "WHERE EXISTS (SELECT e.id from EVENTMESSAGEENTITY e WHERE e.ID = ei.EVENTMESSAGEENTITY_ID " + filterSql + domainFilterSql + dateQuery + ")");

        if (pagination != null) {
            if (pagination.getStartTime() != null) {
                if (pagination.getEndTime() != null) {
                    query.setParameter(1, pagination.getStartTime());
                    query.setParameter(2, pagination.getEndTime());
                }
                else {
                    query.setParameter(1, pagination.getStartTime());
                }
            }
            else {
                if (pagination.getEndTime() != null) {
                    query.setParameter(1, pagination.getEndTime());
                }
            }
        }

        return query;

    }

    /**
     * Builds the time condition for the native deletes with positional parameters. A start only
     * gives "AND e.timestamp >= ?1 ", an end only gives "AND e.timestamp <= ?1 ", and both give
     * BETWEEN ?1 AND ?2. A null page or no times gives a single space.
     */
    private String getQueryTimestampFilter(Pagination pagination, String conjunction) {
        String query = " ";

        if (pagination != null) {
            if (pagination.getStartTime() != null) {
                if (pagination.getEndTime() != null) {
                    query = conjunction + " e.timestamp BETWEEN ?1 AND ?2 ";
                }
                else {
                    query = conjunction + " e.timestamp >= ?1 ";
                }
            }
            else {
                if (pagination.getEndTime() != null) {
                    query = conjunction + " e.timestamp <= ?1 ";
                }
            }
        }

        return query;

    }

    /**
     * Restricts deletes to events whose originator is a user in the given domain, using a subquery
     * on the USERS table.
     */
    private String buildDomainFilterSql(Pagination pagination, String domainId, String conjunction) {
        String filterSql = "";
        // A null domain or "*" means no domain restriction, and an empty string is returned. A
        // specific domain reads pagination.getFilters(), so the page must not be null in that
        // case.
        if (domainId != null && !domainId.equals("*")) {
            Map<Enum<? extends Enum<?>>, String> filters = pagination.getFilters();
            // When the caller already filters on originator, the domain subquery is skipped and
            // only that originator condition applies.
            if (filters != null && filters.containsKey(EventMessage.Attribute.ORIGINATOR))
                return filterSql;

            filterSql = (conjunction + " e.originator in (SELECT u.name FROM USERS u WHERE u.domain_id = '" + escapeLiteral(domainId) + "' )");
        }

        return filterSql;
    }

    // Doubles single quotes so a value can sit inside a quoted query literal.
    private static String escapeLiteral(String value) {
        // Example: O'Brien becomes O''Brien, which the database reads back as the single value
        // O'Brien inside quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Turns the page's filter map into equality conditions on e, using each key's toString as the
     * column name. The first condition has no leading AND, and later ones are joined with AND.
     */
    private String buildFilterSql(Pagination pagination) {
        String filterSql = "";
        Map<Enum<? extends Enum<?>>, String> filters = pagination.getFilters();

        // Conditions appear in the map's iteration order, which decides which entry takes the
        // no-AND branch.
        for (Map.Entry<Enum<? extends Enum<?>>, String> filter : filters.entrySet()) {
            if (filterSql.equals("")) {
                if (filter.getKey().toString().equals(EventMessage.Attribute.SEVERITY.toString())) {
                    filterSql += " (";
                    // The severity value may list several severities separated by commas. "A,B"
                    // becomes "( e.<key> = 'A'  OR e.<key> = 'B' ) ", so any listed severity
                    // matches.
                    String[] values = filter.getValue().split(",");
                    for (int i = 0; i < values.length; i++) {
                        String value = values[i];
                        if (i > 0) {
                            filterSql += " OR e." + filter.getKey().toString() + " = '" + escapeLiteral(value)
                                    + "' ";

                        }
                        else {
                            filterSql += " e." + filter.getKey().toString() + " = '" + escapeLiteral(value)
                                    + "' ";
                        }
                    }
                    filterSql += ") ";
                }
                else {
                    // Any non-severity key is a single quoted equality; the value is escaped but
                    // not split.
                    filterSql = (" e." + filter.getKey().toString() + " = '" + escapeLiteral(filter.getValue()) + "' ");
                }
            }
            else {
                if (filter.getKey().toString().equals(EventMessage.Attribute.SEVERITY.toString())) {
                    filterSql += " AND (";
                    String[] values = filter.getValue().split(",");
                    for (int i = 0; i < values.length; i++) {
                        String value = values[i];
                        if (i > 0) {
                            filterSql += " OR e." + filter.getKey().toString() + " = '" + escapeLiteral(value)
                                    + "' ";
                        }
                        else {
                            filterSql += " e." + filter.getKey().toString() + " = '" + escapeLiteral(value)
                                    + "' ";
                        }
                    }
                    filterSql += ") ";
                }
                else {
                    filterSql = filterSql.concat(" AND e." + filter.getKey().toString() + " = '" + escapeLiteral(filter.getValue()) + "' ");
                }

            }

        }
        return filterSql;
    }

    /**
     * Export uses the page's field filters and time window, but adds no ORDER BY and no range, so
     * every matching event is returned.
     */
    private Query exportQuery(Pagination pagination, EntityManager em) {

        String filterSql = buildFilterSql(pagination);
        String dateQuery = "";

        // With no field filter the time condition, if any, opens the WHERE clause itself.
        if (filterSql.equals(""))
            dateQuery = QueryUtils.getQueryTimestampFilter(pagination, "WHERE");
        else
            dateQuery = QueryUtils.getQueryTimestampFilter(pagination, "AND");

        // WHERE is emitted only when field filters exist; otherwise the time filter, built with
        // "WHERE" above, opens the clause itself.
        Query query = em.createQuery(BASIC_QUERY + (filterSql.equals("") ? "" : "WHERE ") + filterSql + dateQuery);

        QueryUtils.populateQueryTimestampFilter(query, pagination);

        return query;
    }

    @Override
    public List<EventMessage> exportEvents(Pagination pagination) {
        // Unlike the list methods, export does not write a total back into the Pagination.
        log.finest("Retrieving events...");
        List<EventMessage> events = new ArrayList<EventMessage>();

        EntityManager em = null;
        try {
            em = acquire();

            Query query = exportQuery(pagination, em);
            getResults(events, query);

        }
        finally {
            release(em);
        }
        log.finest("Found " + events.size() + " event" + (events.size() == 1 ? "." : "s."));
        return events;
    }
    
    @Override
    public List<EventMessage> getEventsByDomainId(String domainId, Pagination pagination) {
        log.finest("Retrieving events...");
        List<EventMessage> events = new ArrayList<EventMessage>();

        EntityManager em = null;
        // Joining events with users can match one event through several users of the domain, so
        // DISTINCT keeps each event once. An event qualifies if "*" or any domain user's username
        // is among its interested parties.
        String basicSql = " SELECT DISTINCT e FROM EventMessageEntity e, UserEntity user "
                + " WHERE "
                + " (('*' MEMBER OF e.interestedPartiesIds) OR (user.username MEMBER OF e.interestedPartiesIds)) "
                + " AND "
                + " (user.domain.id = '" + escapeLiteral(domainId) + "') ";

        try {
            em = acquire();

            Query query = getEventsByDomainIdQuery(basicSql, pagination, em);
            getResults(events, query);         

        }
        finally {
            release(em);
        }
        log.finest("Found " + events.size() + " event" + (events.size() == 1 ? "." : "s."));
        return events;
    }

    private Query getEventsByDomainIdQuery(String basicSql, Pagination pagination, EntityManager em) {

        // The fixed WHERE in basicSql lets the time filter follow with AND; sort order and range
        // are then applied as in the other page queries.
        Query query = em.createQuery(basicSql + QueryUtils.getQueryTimestampFilter(pagination, "AND") + orderByClause(pagination)); //$NON-NLS-1$

        QueryUtils.populateQueryTimestampFilter(query, pagination);
        setRange(query, pagination);

        return query;
    }
}
