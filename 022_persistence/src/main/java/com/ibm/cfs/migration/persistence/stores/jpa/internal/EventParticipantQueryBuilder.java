package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventParticipantQueryBuilder {

	/**
	 * Count variant of buildQuery. It is built with no pagination, so it has no ORDER BY; the
	 * timestamp filter is then appended to the end of the WHERE clause.
	 */
	public static String buildCountQuery(List<Resource> eventParticipants, Pagination pagination) throws IllegalArgumentException {

		// The result starts with "SELECT DISTINCT e FROM", which becomes
		// "SELECT count(DISTINCT e.id) FROM".
		String temp = buildQuery(eventParticipants, null);
		
		// First replace "DISTINCT e" with "count(DISTINCT e.id)"
		temp = temp.replaceFirst("DISTINCT e", "count(DISTINCT e.id)");
		
		// Now if there is a timestamp filter we need to add the and clause to
		// the where clause
		if (pagination != null) {

			String tsFilter = QueryUtils.getQueryTimestampFilter(pagination, "AND");
			if (tsFilter != null) {
				temp += tsFilter;
			}
		}
		
		// Now we have an accurate count query
		return temp;
	}

	/**
	 * The participant list must be non-empty, or IllegalArgumentException is thrown. Each type
	 * gets its own join alias and the type conditions are ANDed, so an event matches only if it
	 * has a participant of every listed type with an id in that type's list. A null pagination
	 * adds no timestamp filter and no ORDER BY.
	 */
	public static String buildQuery(List<Resource> eventParticipants, Pagination pagination) throws IllegalArgumentException {

		if (eventParticipants.isEmpty()) {
			throw new IllegalArgumentException();
		}

		Map<String, ArrayList<String>> typeIdMap = new HashMap<String, ArrayList<String>>();

		// Group based on type creating a list of resource ids for each
		// corresponding resource type
		for (Resource eventParticipant : eventParticipants) {

			ArrayList<String> ids = typeIdMap.get(eventParticipant.getResourceType());
			if (ids != null) {
				ids.add(eventParticipant.getId());
				typeIdMap.put(eventParticipant.getResourceType(), ids);
			} else {
				ArrayList<String> list = new ArrayList<String>();
				list.add(eventParticipant.getId());
				typeIdMap.put(eventParticipant.getResourceType(), list);
			}
		}

		// Build the type/id query entries per type: "(ep1.type='type1' AND ep1.resourceId IN ('1', '2', '3'))"
		List<String> typeConditions = new ArrayList<String>();
		int typeCounter = 0;
		// Alias numbers follow HashMap iteration order, which is not fixed, but the join loop
		// below numbers aliases 1..n the same way, so every condition has a matching alias.
		// Example: type A with ids 1 and 2 plus type B with id 3 give "(ep1.type='A' AND
		// ep1.resourceId IN ('1', '2'))" and "(ep2.type='B' AND ep2.resourceId='3')", possibly
		// with A and B swapped.
		for(Map.Entry<String, ArrayList<String>> entry: typeIdMap.entrySet()) {
			typeCounter++;
			StringBuilder queryString = new StringBuilder();
			queryString.append("(");
			queryString.append("ep" + typeCounter + ".type='" + escape(entry.getKey())+"'");
			queryString.append(" AND ");
			queryString.append("ep" + typeCounter + ".resourceId");
			// A single id uses = instead of a one-element IN list.
			if (entry.getValue().size() != 1) {
				queryString.append(" IN (");	
				for (int i=0; i<entry.getValue().size(); i++) {
					queryString.append("'" + escape(entry.getValue().get(i)) + "'");
					if ((i+1)< entry.getValue().size()) {
						queryString.append(", ");
					}
				}
				queryString.append("))");
			} else {
				queryString.append("='"+ escape(entry.getValue().get(0)) + "'");
				queryString.append(")");
			}
			typeConditions.add(queryString.toString());
		}
		
		// Build query
		StringBuilder query = new StringBuilder();
		String queryPrefix = "SELECT DISTINCT e FROM EventMessageEntity e ";
		query.append(queryPrefix);
		for (int i=0; i<typeConditions.size(); i++) {
			query.append("JOIN e.eventParticipants ep" + (i+1) + " ");
		}
		query.append("WHERE ");
		Iterator<String> iterator = typeConditions.iterator();
		while (iterator.hasNext()) {
			String typeCondition = iterator.next();
			query.append(typeCondition);
			if (iterator.hasNext())
				query.append(" AND ");
		}

		// Pagination data - Event timestamp
		if (pagination != null) {
			// Pagination for event timestamp filter
			String tsFilter = QueryUtils.getQueryTimestampFilter(pagination, "AND");
			if (tsFilter != null) {
				query.append(tsFilter);
			}

			query.append(" " + orderByClause(pagination));
		}

		return query.toString();
	}

	// Builds the ORDER BY clause from a property path and a sort direction
	private static String orderByClause(Pagination pagination) {
		String sortBy = String.valueOf(pagination.getSortBy());
		String order = String.valueOf(pagination.getOrder());
		// Sort property and order are pasted into the JPQL. sortBy must be a dotted identifier
		// path such as a.b, and order must be empty, ASC or DESC in any case. Anything else,
		// including a null order (which becomes "null"), throws IllegalArgumentException.
		if (!sortBy.matches("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*(\\.\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*)*")
				|| !(order.isEmpty() || order.equalsIgnoreCase("ASC") || order.equalsIgnoreCase("DESC"))) {
			throw new IllegalArgumentException();
		}
		return "ORDER BY e." + sortBy + " " + order;
	}

	// Doubles single quotes so the value stays inside its JPQL string literal
	private static String escape(String value) {
		// A null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}
}
