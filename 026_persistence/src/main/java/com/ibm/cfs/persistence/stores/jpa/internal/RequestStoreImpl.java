/*
 * Stores and queries requests and per-owner handler enablement records through JPA entity
 * managers, converting between request objects and their entities on the way in and out. Each
 * public method acquires its own entity manager from the base class and releases it in a finally
 * block; writes run inside one transaction begun and committed on that manager. Listing, export
 * and clearing methods build a JPQL string from fixed fragments, quoted literals and named date
 * parameters, folding each condition into one filter through mergeFilterSql. Handler methods share
 * getRequestHandlerEntities, which turns blank owner or action arguments into no condition at all.
 */
package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.requests.DefaultRequest;
import com.ibm.cfs.core.resources.requests.DefaultRequest.Attribute;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.State;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.jpa.converters.inbound.requests.internal.RequestToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.requests.internal.EntityToRequestConverter;
import com.ibm.cfs.persistence.jpa.derby.Database;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.RequestHandlerEntity;
import com.ibm.cfs.persistence.jpa.resources.requests.DefaultRequestEntity;
import com.ibm.cfs.persistence.stores.RequestStore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class RequestStoreImpl extends AbstractStoreImpl implements
		RequestStore {
	/**
	 * Localized text for argument errors and for toString.
	 */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	/**
	 * A single space, used to separate the fragments that make up a query string.
	 */
	private static final String		EMPTY_STRING = " ";
	
	/**
	 * Introduces the alias user, which getUserFilter and the REQUESTOR sort depend on; any query
	 * using them must include this join.
	 */
	private static final String		USER_REQUEST_JOIN = " JOIN p.requestContext.user user ";
	/**
	 * Opens an exists subquery without closing it; getParameterRequestFilter appends the
	 * conditions and the closing parenthesis.
	 */
	private static final String PARAMETER_REQUEST_FILTER = " exists ( SELECT parameters FROM RequestParameterEntity parameters WHERE parameters.id = p.parameters ";
	/**
	 * The request and count selects both use the alias p, so every filter fragment refers to p.
	 */
	private static final String REQUEST_SELECT = "SELECT p FROM DefaultRequestEntity p";
	private static final String COUNT_SELECT = "SELECT count(p) FROM DefaultRequestEntity p";
	private static final String COLON = ":";
	private static final String SEMICOLON = ";";
	private static final String COMMA = ",";
	
	/**
	 * Uses the base class's default setup; the other constructor passes a database path to the
	 * base class instead.
	 */
	public RequestStoreImpl() {

	}

	public RequestStoreImpl(String dbPath) {
		super(dbPath);

	}

	/**
	 * Convert the DefaultRequestEntity to an request
	 * 
	 * @param requestEntity
	 *            The DefaultRequestEntity from which the request is created
	 * @return The converted request
	 */
	private DefaultRequest load(DefaultRequestEntity requestEntity) {
		// Reads each association while the caller still holds its entity manager, before the
		// converter walks the entity.
		requestEntity.getComments();
		requestEntity.getRequestContext();
		requestEntity.getRequestParameters();
		requestEntity.getResolver();
		return new EntityToRequestConverter().convert(requestEntity);
	}

	/**
	 * Fails fast with a localized message instead of letting a null reach the converter.
	 */
	private void assertRequest(Request request) {
		if (request == null) {
			throw new IllegalArgumentException(
					MESSAGES.getString("illegal.argument.exception.null.request"));
		}
	}
	
	@Override
	public void createRequest(DefaultRequest request)
			throws DatabaseException {
		log.finest("Creating request...");
		assertRequest(request);
		EntityManager em = null;

		try {
			em = acquire();
			em.getTransaction().begin();
			// The entity is built from scratch, so persist inserts a new row rather than updating
			// one.
			DefaultRequestEntity requestEntity = new RequestToEntityConverter()
					.convert(request);
			em.persist(requestEntity);
			em.getTransaction().commit();
			// After commit, copies the persisted entity's values back into the caller's request
			// object.
			new EntityToRequestConverter().convert(requestEntity, request);
		} catch (Exception re) {
			logError(re);
			// Any failure, including in conversion, is logged and rethrown through the base
			// class's getException.
			throw getException(re);
		} finally {
			release(em);
		}
		log.finest("Created new request: " + request);
	}

	@Override
	public void deleteRequest(String requestId) throws DatabaseException {
		log.finest("Deleting request [" + requestId + "]...");

		EntityManager em = null;
		try {
			em = acquire();

			// A non-numeric or null id makes parseInt throw, which is caught below and rethrown
			// through getException.
			DefaultRequestEntity requestEntity = em.find(
					DefaultRequestEntity.class, Integer.parseInt(requestId));
			if (requestEntity == null) {
				log.finest("Request[" + requestId + "] does not exist.");
				// A missing request is not an error: the method returns before any transaction is
				// begun.
				return;
			}

			em.getTransaction().begin();
			em.remove(requestEntity);
			em.getTransaction().commit();
		} catch (Exception re) {
			logError(re);
			throw getException(re);
		} finally {
			release(em);
		}
		log.finest("Deleted request [" + requestId + "]");
	}

	@Override
	public DefaultRequest getRequestById(String requestId) {
		log.finest("Retrieving request [" + requestId + "]...");
		// A null id returns null at once, because parseInt would otherwise throw.
		if(requestId == null) {
			log.finest("Request [" + requestId + "] does not exist.");
			return null;
		}
		EntityManager em = null;
		try {
			em = acquire();
			// There is no catch here, so a non-numeric id lets NumberFormatException reach the
			// caller unwrapped.
			DefaultRequestEntity requestEntity = em.find(
					DefaultRequestEntity.class, Integer.parseInt(requestId));
			if (requestEntity == null) {
				log.finest("Request [" + requestId + "] does not exist.");
				return null;
			}
			log.finest("Found request [" + requestId + "]");
			return load(requestEntity);
		} finally {
			release(em);
		}
	}

	@Override
	public List<DefaultRequest> getRequests() {
		log.finest("Retrieving all requests...");
		List<DefaultRequest> requestList = new ArrayList<DefaultRequest>();
		EntityManager em = null;
		try {
			em = acquire();
			// No filter, ordering or paging: every request is loaded and converted.
			Query requestQuery = em.createQuery(REQUEST_SELECT);

			@SuppressWarnings("unchecked")
			List<DefaultRequestEntity> resultList = requestQuery
					.getResultList();
			Iterator<DefaultRequestEntity> iterator = resultList.iterator();
			while (iterator.hasNext()) {
				requestList.add(load(iterator.next()));
			}
		} finally {
			release(em);
		}
		log.finest("Found " + requestList.size() + " known request"
				+ (requestList.size() == 1 ? "." : "s."));
		return requestList;
	}

	@Override
	public List<DefaultRequest> getRequests(User requestUser,
			Boolean isResolved,String parameterFilter, Pagination range) {
		String filter = "";
		// True keeps every state but PENDING, false keeps only PENDING, and null adds no state
		// condition.
		if(isResolved != null) {
			if(isResolved) {
				String requestResolved = " p.state <> '"+ State.PENDING.name() + "' ";
				filter = mergeFilterSql(filter, requestResolved);
			} else {
				String requestResolved = " p.state = '"+ State.PENDING.name() + "' ";
				filter = mergeFilterSql(filter, requestResolved);
			}
		}

		if(range != null) {
			// Column filters from the range are added before the user and parameter filters.
			String pagination = buildFilteredByClause(range);
			filter = mergeFilterSql(filter, pagination);
		}
		// Admins and a null user get an empty fragment, so they see every user's requests.
		String userFilter = getUserFilter(requestUser);
		filter = mergeFilterSql(filter, userFilter);
		
		String parameterRequestFilter = getParameterRequestFilter(parameterFilter);
		filter = mergeFilterSql(filter, parameterRequestFilter);
		String orderBySQL = "";
		// Ordering is only added when a range is given; otherwise results come in whatever order
		// the database returns.
		if(range != null) {
			orderBySQL = buildOrderByClause(range) ;
		}
		List<DefaultRequest> requestList = new ArrayList<DefaultRequest>();
		log.finest("Retrieving requests for sort specify ["+ orderBySQL + "]...");
		EntityManager em = null;
		try {
			em = acquire();
			// The join is always included, so the user alias used by the user filter and REQUESTOR
			// sort is available.
			Query requestQuery = em.createQuery(REQUEST_SELECT + EMPTY_STRING + USER_REQUEST_JOIN + EMPTY_STRING + filter + orderBySQL);
			if(range != null) {
				setRange(requestQuery, range);
			}
			@SuppressWarnings("unchecked")
			List<DefaultRequestEntity> resultList = requestQuery
					.getResultList();
			Iterator<DefaultRequestEntity> iterator = resultList.iterator();
			while (iterator.hasNext()) {
				DefaultRequest request = load(iterator.next());
				requestList.add(request);
			}
			
			if(range != null) {
				// Counts with the same filter but no ordering or paging, so the total covers all
				// matching rows, not just the returned page.
				Long totalAvailable = getTotalAvailable(filter, em);
				// The count is turned into an int through its decimal text.
				range.setTotal(Integer.parseInt(totalAvailable.toString()));
			}
			log.finest("Found "
					+ requestList.size()
					+ " known requests with specify sort.");
			
			return requestList;
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(em);
		}
	}

	@Override
	public boolean updateRequest(DefaultRequest request)
			throws DatabaseException {
		// getId is read for logging before assertRequest runs.
		log.finest("Updating request [" + request.getId() + "]...");
		assertRequest(request);
		// Existence is checked with a separate lookup and entity manager, so a missing request
		// returns false without starting a transaction.
		if (getRequestById(request.getId()) == null) {
			log.finest("Request [" + request.getId() + "] does not exist.");
			return false;
		}
		EntityManager em = null;
		try {
			em = acquire();

			DefaultRequestEntity requestEntity = new RequestToEntityConverter()
					.convert(request);

			em.getTransaction().begin();
			// merge returns the managed copy; the edits below must go to that returned entity to
			// be committed.
			requestEntity = em.merge(requestEntity);
			/*
			 * clear the resolver and resolution date explicitly when the
			 * request has no resolver
			 */
			if(request.getResolver() == null){
				requestEntity.setResolver(null);
				requestEntity.setResolutionDate(null);
			}
			
			em.getTransaction().commit();
			// Copies the merged entity's values back into the caller's request.
			new EntityToRequestConverter().convert(requestEntity, request);
		} catch (Exception re) {
			logError(re);
			throw getException(re);
		} finally {
			release(em);
		}
		log.finest("Request[" + request.getId() + "] updated.");
		return true;

	}

	@Override
	public int clearRequest(Date start, Date end, List<State> states, List<User> users) throws DatabaseException {
		int clearedNum = 0;
		String filter = "";
		log.finest("Clearing request from "+ start + " to " + end);
		if(states != null && !states.isEmpty()) {
			// For states A and B this grows to " p.state in ('A','B','"; cutting at the last comma
			// then appending ") " gives " p.state in ('A','B') ".
			String statesFilter = new String(" p.state in ('");
			for(State state : states) {
				statesFilter += state.name() + "','";
			}
			statesFilter = statesFilter.substring(0, statesFilter.lastIndexOf(COMMA)) + ") ";
			filter = mergeFilterSql(filter, statesFilter);
		}
		if(users != null && !users.isEmpty()) {
			// Usernames are quoted through toLiteral, so for u1 and u2 the trimmed result is "
			// p.requestContext.user.username in ('u1','u2') ".
			String usersFilter = new String(" p.requestContext.user.username in (");
			for(User user : users) {
				usersFilter += toLiteral(user.getUsername()) + COMMA;
			}
			usersFilter = usersFilter.substring(0, usersFilter.lastIndexOf(COMMA)) + ") ";
			filter = mergeFilterSql(filter, usersFilter);
		}
		// A LinkedHashMap keeps start before end; each date is bound as a named parameter rather
		// than spliced into the text.
		Map<String,Date> timeMapWithTimeType = new LinkedHashMap<String, Date>();
		if(start != null) {
			 // Both bounds are inclusive.
			 String startDateClause = new String("p.requestedDate >= :startDate");
			 filter = mergeFilterSql(filter, startDateClause);
			 timeMapWithTimeType.put("startDate", start);
		}
		if(end != null) {
			 String endDateClause = new String("p.requestedDate <= :endDate");
			 filter = mergeFilterSql(filter, endDateClause);
			 timeMapWithTimeType.put("endDate", end);
		}
		EntityManager em = null;
		try {
			em = acquire();
			// The select and every removal share one transaction, so the rows are deleted together
			// at commit.
			em.getTransaction().begin();
			// No user join here; the username condition walks the path from p instead.
			Query requestQuery = em.createQuery(REQUEST_SELECT + filter);
			for(String key: timeMapWithTimeType.keySet()) {
				requestQuery.setParameter(key,timeMapWithTimeType.get(key));
			}
			
			@SuppressWarnings("unchecked")
			List<DefaultRequestEntity> cleaningRequestList = requestQuery.getResultList();
			Iterator<DefaultRequestEntity> iterator = cleaningRequestList.iterator();
			while(iterator.hasNext()) {
				DefaultRequestEntity request =  iterator.next();
				// Entities are removed one at a time, so clearedNum counts exactly the rows loaded
				// by the query.
				em.remove(request);
				clearedNum = clearedNum + 1;
			}
			
			em.getTransaction().commit();
			log.finest("Cleared "+ clearedNum + " requests.");
			return clearedNum;
 		} catch (Exception re) {
 			logError(re);
 			throw getException(re);
 		} finally {
 			release(em);
 		}
	}

	@Override
	public void saveHanlderState(String ownerType, String ownerId,
			String actionId, boolean isEnabled) {
		EntityManager em = null;

		try {
			em = acquire();
			em.getTransaction().begin();
			
			List<?> handlerEntityList = getRequestHandlerEntities(em, ownerType, ownerId, actionId);
			
			if (handlerEntityList == null || handlerEntityList.isEmpty()) {
				// When nothing matches, all three keys must be non-blank to create a row;
				// otherwise the thrown Exception is caught below, logged and rethrown through
				// getException.
				if(ownerType == null || ownerType.trim().isEmpty() || ownerId == null || ownerId.trim().isEmpty()
						|| actionId == null || actionId.trim().isEmpty()) {
					throw new Exception(Messages.getInstance().getDetailedMessage("save.handler.state.error"));
				}
				// Add record into db
				RequestHandlerEntity handlerStateEntity = new RequestHandlerEntity(
						ownerType, ownerId, actionId, isEnabled);
				// merge is used for the new row.
				em.merge(handlerStateEntity);
			} else {
				// Blank arguments add no condition in the lookup, so with a null actionId every
				// handler row of that owner is updated here.
				for (Object object : handlerEntityList) {
					RequestHandlerEntity requestHandlerEntity = (RequestHandlerEntity) object;
					requestHandlerEntity.setEnabled(isEnabled);
					em.merge(requestHandlerEntity);
				}
			}
			em.getTransaction().commit();
		} catch (Exception re) {
			logError(re);
			throw getException(re);
		} finally {
			release(em);
		}
	}

	/**
	 * Whether or not given handler is enabled for given cloud
	 * 
	 * @param cloudGroupId
	 *            , cloud group id
	 * @param handlerId
	 *            , handler id
	 * @return map, key is the cloud id, value is whether or not given handler
	 *         is enabled for given cloud
	 */
	@Override
	public Map<String, Boolean> isHandlerEnabledForCloud(String cloudGroupId,
			String handlerId) {
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		
		EntityManager em = null;
		try {
			em = acquire();
			List<?> handlerEntityList = getRequestHandlerEntities(em, "CLOUDGROUP", cloudGroupId, handlerId);
			
			for (Object object : handlerEntityList) {
				RequestHandlerEntity requestHandlerEntity = (RequestHandlerEntity) object;
				map.put(requestHandlerEntity.getOwnerId(), requestHandlerEntity.isEnabled());
			}
			return map;
		} catch (Exception re) {
			logError(re);
			throw getException(re);
		} finally {
			release(em);
		}
	}

	/**
	 * Whether or not given handler is enabled for given project
	 * 
	 * @param projectId
	 *            , project id
	 * @param handlerId
	 *            , handler id
	 * @return map, key is the project id, value is whether or not given handler
	 *         is enabled for given project
	 */
	@Override
	public Map<String, Boolean> isHandlerEnabledForProject(String projectId,
			String handlerId) {
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		EntityManager em = null;
		try {
			em = acquire();
			List<?> handlerEntityList = getRequestHandlerEntities(em, "PROJECT", projectId, handlerId);
			
			for (Object object : handlerEntityList) {
				RequestHandlerEntity requestHandlerEntity = (RequestHandlerEntity) object;
				map.put(requestHandlerEntity.getOwnerId(), requestHandlerEntity.isEnabled());
			}
			return map;
		} catch (Exception re) {
			logError(re);
			throw getException(re);
		} finally {
			release(em);
		}
	}

	/**
	 * Each criterion is added only when its argument is non-blank, so with all three blank the
	 * query returns every handler row; values are bound as named parameters in insertion order.
	 */
	private List<?> getRequestHandlerEntities(EntityManager em, String ownerType, String ownerId, String handlerId) {
		String requestHandlerSelect = "SELECT rh FROM RequestHandlerEntity rh ";
		
		String filter = "";
		Map<String, Object> queryParams = new LinkedHashMap<String, Object>();
		if(handlerId != null && (!handlerId.trim().isEmpty())) {
			String systemActionIdFilter = " rh.systemActionId = :handlerId ";
			filter = mergeFilterSql(filter, systemActionIdFilter);
			queryParams.put("handlerId", handlerId);
		}
		
		if(ownerType != null && (!ownerType.trim().isEmpty())) {
			String ownerTypeFilter = " rh.ownerType = :ownerType ";
			filter = mergeFilterSql(filter, ownerTypeFilter);
			queryParams.put("ownerType", ownerType);
		}
		
		if(ownerId != null && (!ownerId.trim().equals(""))) {
			String ownerIdFilter = " rh.ownerId = :ownerId ";
			filter = mergeFilterSql(filter, ownerIdFilter);
			queryParams.put("ownerId", ownerId);
		}
		Query requestQuery = em.createQuery(requestHandlerSelect + filter);
		for (Entry<String, Object> param : queryParams.entrySet()) {
			requestQuery.setParameter(param.getKey(), param.getValue());
		}
		return requestQuery.getResultList();
	}

	@Override
	public java.lang.String toString() {
		// Includes the database description from Database.getDescription.
		return MESSAGES.getString("request.store.to.string", new Object[] { Database.getDescription() });
	}
	
	/*
	 * Build SQL order by clause according to sort column and direction
	 */
	protected String buildOrderByClause(Pagination range) {
		StringBuilder orderByBuilder = new StringBuilder();
		Attribute sortBy = (Attribute) range.getSortBy();
		switch (sortBy) {
		case ID:
			orderByBuilder.append(" ORDER BY p.id ").append( range.getOrder());
			break;
		case REQUESTOR:
			orderByBuilder.append(" ORDER BY user.username ").append( range.getOrder());
			break;
		case STATE:
			orderByBuilder.append(" ORDER BY p.state ").append( range.getOrder());
			break;
		case ACTION:
			orderByBuilder.append(" ORDER BY p.triggerId ").append( range.getOrder());
			break;
		case REQUESTDATE:
			orderByBuilder.append(" ORDER BY p.requestedDate ").append( range.getOrder());
			break;
		default:
			orderByBuilder.append(" ORDER BY p.id ").append( range.getOrder());
			break;
		}
		return orderByBuilder.toString();
	}
	
	/*
	 * Build SQL filter clause according to column and column value
	 */
	private String buildFilteredByClause(Pagination range) {
		String filterClause = "";
		Map<Enum<? extends Enum<?>>, String> filters = range.getFilters();
		for (Entry<Enum<? extends Enum<?>>, String> entry : filters.entrySet()) {
			if (entry.getValue().equals("*")) {
				continue;
			}
			if (!filterClause.isEmpty()) {
				filterClause += " AND ";
			}
			
			if(entry.getKey().equals(DefaultRequest.Attribute.STATE)) {
				filterClause += " p." + entry.getKey().name().toLowerCase() + " in (";
				for (String value: entry.getValue().split(COMMA)) {
					filterClause += toLiteral(value.toUpperCase()) + COMMA;
				}
				filterClause = filterClause.substring(0, filterClause.lastIndexOf(COMMA));
				filterClause = filterClause + ") ";
				continue;
			}
			filterClause += " p." + entry.getKey().name().toLowerCase() + " = " + toLiteral(entry.getValue()) + " ";
		}
		return filterClause;
	}

	/*
	 * Render a value as a JPQL string literal
	 */
	private static String toLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	/**
	 * merge filter sql
	 * @param filters the filter built so far
	 * @param filter the filter to add
	 * @return the merged filter
	 */
	private String mergeFilterSql(String filters, String filter) {
		// The first fragment goes to the single-argument addFilter from the base class; later ones
		// are passed with the filter built so far.
		if(filters == null || "".equals(filters)) {
			return addFilter(filter).toString();
		}
		StringBuffer buffer = new StringBuffer(filters);
		return addFilter(buffer, filter).toString();
	}

	/**
	 * get filter SQL by parameter
	 * @param parameterFilter parameters as name:value1,value2 entries separated by ';'
	 * @return the parameter filter, or an empty string if there is none
	 */
	private String getParameterRequestFilter(String parameterFilter) {
		if(parameterFilter == null || "".equals(parameterFilter)) {
			return "";
		}
		String and = "and";
		String filter = PARAMETER_REQUEST_FILTER + EMPTY_STRING + and + EMPTY_STRING;
		for(String upSearch: parameterFilter.split(SEMICOLON)) {
			// split drops trailing empty pieces, so "size:" yields one piece and is handled by the
			// colon branch below as a name-only test.
			if(upSearch.split(COLON).length > 1) {
				String name = upSearch.split(COLON)[0];
				filter += " (parameters.name="+ toLiteral(name);
				String values = upSearch.split(COLON)[1];
				filter += " and parameters.value in (";
				for(String value: values.split(COMMA)) {
					filter += toLiteral(value) + COMMA;
				}
				// Drops the comma after the last value and closes both the value list and the name
				// group.
				filter = filter.substring(0, filter.lastIndexOf(COMMA)) + "))" ;
			} else {
				if(upSearch.indexOf(COLON) != -1) {
					filter += " (parameters.name="+ toLiteral(upSearch.substring(0, upSearch.indexOf(COLON))) + ")";
				} else {
					filter += " (parameters.name="+ toLiteral(upSearch) + ")";
				}
			}
			filter += " " + and;
		}
		// Cuts the trailing "and" left by the last entry.
		filter = filter.substring(0, filter.lastIndexOf(and));
		filter += ")";
		return filter;
	}

	private String getUserFilter(User requestUser) {
		String userFilter = "";
		if(requestUser != null && !requestUser.isAdmin()) {
			// Refers to the user alias from USER_REQUEST_JOIN.
			userFilter = " user.username=" + toLiteral(requestUser.getUsername());
		}
		return userFilter;
	}
	
	/*
	 * get amount with specify conditions
	 */
	private Long getTotalAvailable(String filter, EntityManager em) {
		Query countQuery = em.createQuery(COUNT_SELECT + EMPTY_STRING + USER_REQUEST_JOIN + EMPTY_STRING + filter);
		return (Long) countQuery.getSingleResult();
		
	}
	
	private void setRange(Query query, Pagination range) {
		// A disabled range leaves the query unpaged; a count of zero or less sets a start offset
		// but no limit.
		if (range.isEnabled()) {
			query.setFirstResult(range.getStart());
			if (range.getCount() > 0)
				query.setMaxResults(range.getCount());
		}
	}

	@Override
	public void removeHandler(String ownerType, String ownerId, String actionId) {
		EntityManager em = null;
		try {
			em = acquire();
			em.getTransaction().begin();
			
			List<?> handlerEntityList = getRequestHandlerEntities(em, ownerType, ownerId, actionId);
			
			// The same blank-argument widening as the lookup applies, so blank arguments remove
			// every matching row.
			if (handlerEntityList != null && !handlerEntityList.isEmpty()) {
				for (Object object : handlerEntityList) {
					RequestHandlerEntity requestHandlerEntity = (RequestHandlerEntity) object;
					em.remove(requestHandlerEntity);
				}
			}
			em.getTransaction().commit();
		} catch (Exception re) {
			logError(re);
			throw getException(re);
		} finally {
			release(em);
		}
	}

	@Override
	public List<DefaultRequest> exportRequests(List<User> users, List<State> states, Date startTime, Date endTime) {
		List<DefaultRequest> requestList = new ArrayList<DefaultRequest>();
		String filter = "";
		// Builds the state and user lists the same way as clearRequest.
		if(states != null && !states.isEmpty()) {
			String statesFilter = new String(" p.state in ('");
			for(State state : states) {
				statesFilter += state.name() + "','";
			}
			statesFilter = statesFilter.substring(0, statesFilter.lastIndexOf(COMMA)) + ") ";
			filter = mergeFilterSql(filter, statesFilter);
		}
		if(users != null && !users.isEmpty()) {
			String usersFilter = new String(" p.requestContext.user.username in (");
			for(User user : users) {
				usersFilter += toLiteral(user.getUsername()) + COMMA;
			}
			usersFilter = usersFilter.substring(0, usersFilter.lastIndexOf(COMMA)) + ") ";
			filter = mergeFilterSql(filter, usersFilter);
		}
		String requestTime = "";
		// Both bounds become BETWEEN, which includes both ends; one bound becomes a single
		// comparison, and none leaves requestTime empty.
		if(startTime != null) {
			if(endTime != null) {
				requestTime = " p.requestedDate BETWEEN :startTime AND :endTime ";
			} else {
				requestTime = " p.requestedDate >= :startTime ";
			}
		} else {
			if(endTime != null) {
				requestTime = " p.requestedDate <= :endTime ";
			}
		}
		filter = mergeFilterSql(filter, requestTime);
		
		EntityManager em = null;
		try {
			em = acquire();
			Query requestQuery = em.createQuery(REQUEST_SELECT + filter);
			// Parameters are bound only for the names present in the chosen time clause, keeping
			// the text and its bindings in step.
			if(startTime != null) {
				requestQuery.setParameter("startTime", startTime);
				if(endTime != null) {
					requestQuery.setParameter("endTime", endTime);
				}
			} else {
				if(endTime != null) {
					requestQuery.setParameter("endTime", endTime);
				}
			}
			List<?> resultList = requestQuery
					.getResultList();
			Iterator<?> iterator = resultList.iterator();
			while (iterator.hasNext()) {
				requestList.add(load((DefaultRequestEntity) iterator.next()));
			}
			log.finest("Found "+ requestList.size() + " known requests.");
 		} catch (Exception re) {
 			// Unlike the other query methods, failures are only logged: the list gathered so far,
 			// possibly empty, is returned.
 			logError(re);
		} finally {
			release(em);
		}
		return requestList;
	}

	@Override
	public List<String> getAllActionIds(String ownerType, String ownerId) {
		 String requestHandlerSelect = "SELECT rh FROM RequestHandlerEntity rh ";
		 String filter = "";
		 EntityManager em = null;
		 List<String> handlerIds = new ArrayList<String>();
		 try {
				em = acquire();
				Map<String, Object> queryParams = new LinkedHashMap<String, Object>();
				
				if(ownerType != null && (!ownerType.trim().isEmpty())) {
					String ownerTypeFilter = " rh.ownerType = :ownerType ";
					filter = mergeFilterSql(filter, ownerTypeFilter);
					queryParams.put("ownerType", ownerType);
				}
				
				if(ownerId != null && (!ownerId.trim().equals(""))) {
					String ownerIdFilter = " rh.ownerId = :ownerId ";
					filter = mergeFilterSql(filter, ownerIdFilter);
					queryParams.put("ownerId", ownerId);
				}
				Query requestQuery = em.createQuery(requestHandlerSelect + filter);
				for (Entry<String, Object> param : queryParams.entrySet()) {
					requestQuery.setParameter(param.getKey(), param.getValue());
				}
				List<?> result = requestQuery.getResultList();
				if(result != null && !result.isEmpty()) {
					for(Object obj : result) {
						RequestHandlerEntity requestHandlerEntity = (RequestHandlerEntity) obj;
						handlerIds.add(requestHandlerEntity.getActionId());
					}
				}
				return handlerIds;
			} catch (Exception re) {
				logError(re);
				throw getException(re);
			} finally {
				release(em);
			}
	}

}
