package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventParticipantQueryBuilder {

    /**
     * This Method builds a query that can be used to get the number of rows of events filtered by list
     * @param participants the event participants
     * @param page the pagination used for the timestamp filter, may be null
     * @return String count query
     * @throws IllegalArgumentException
     */
    public static String buildCountQuery(List<Resource> participants, Pagination page) throws IllegalArgumentException {
        Pagination tempPage = null;
        String temp = buildQuery(participants, tempPage);
        temp = temp.replaceFirst("DISTINCT e", "count(DISTINCT e.id)");
        if(page!=null){
            String timestampString = QueryUtils.getQueryTimestampFilter(page, "AND");
            if(timestampString!=null){
                temp = temp + timestampString;
            }
        }
        return temp;
    }

    /**
     * This method takes the participant list and builds the where clause for the JPQL query The algorithm is intended to generate the least joins possible, so same types are
     * concatenated together in an IN statement pattern is: query for each type is within a parentheses and ANDed together example Expected Query: SELECT DISTINCT e FROM EventMessageEntity e
     * JOIN e.eventParticipants ep1 JOIN e.eventParticipants ep2 WHERE (ep1.type='type1' AND ep1.resourceId IN ('1', '2', '3', '4', '5' ... 'nth id')) AND (ep2.type='type2' AND
     * ep2.resourceId IN ('1', '2', '3', '4', '5' ... 'nth id'))
     * @return String The query
     * @throws IllegalArgumentException
     */
    public static String buildQuery(List<Resource> participants, Pagination page) throws IllegalArgumentException {	    
        if (participants.isEmpty()) {
            throw new IllegalArgumentException();
        }
        // an event participant is made of an id/type pair
        // in order to sort out the types and IDs within those types,
        // a map is used
        // Map< Type, List<String> IDs>
        Map<String, ArrayList<String>> typeIdMap = new HashMap<String, ArrayList<String>>();
        for (Resource eventParticipant : participants) {
            ArrayList<String> ids = typeIdMap.get(eventParticipant.getResourceType()); // check for existing key
            if (ids != null) { // already started this type, so add it to the List of values
                ids.add(eventParticipant.getId());
                typeIdMap.put(eventParticipant.getResourceType(), ids);
            } else {
                ArrayList<String> list = new ArrayList<String>(); // first time handling this type, so add to the map
                list.add(eventParticipant.getId());
                typeIdMap.put(eventParticipant.getResourceType(), list);
            }
        }
        List<String> typeConditions = new ArrayList<String>();
        int typeCounter = 0; // this is used to track the ep counts for the joins
        for (Map.Entry<String, ArrayList<String>> entry : typeIdMap.entrySet()) {
            typeCounter++;
            StringBuilder queryString = new StringBuilder(); // middle query string
            queryString.append("(");
            queryString.append("ep" + typeCounter + ".type=" + "'" + escape(entry.getKey())+ "'"); // append type
            queryString.append(" AND ");
            queryString.append("ep" + typeCounter + ".resourceId");
            if (entry.getValue().size() != 1) {
                queryString.append(" IN (");
                for (int i = 0; i < entry.getValue().size(); i++) { // append each ID to the query string
                    queryString.append("'" + escape(entry.getValue().get(i)) + "'");
                    if (i + 1 < entry.getValue().size()) { // add the comma for each value that is not the last one
                        queryString.append(", ");
                    }
                }
                queryString.append("))");
                
            } else {
                queryString.append("=" + "'" + escape(entry.getValue().get(0))+ "'");
                queryString.append(")");
                
            }
            typeConditions.add(queryString.toString()); // add the full query string to the "conditions" list
        }
        //Building the query
        StringBuilder query = new StringBuilder();
        String queryPrefix = "SELECT DISTINCT e FROM EventMessageEntity e ";
        query.append(queryPrefix);
        //adding joins for the event participants
        for (int i = 0; i < typeConditions.size(); i++) {
            query.append("JOIN e.eventParticipants ep" + (i + 1) + " ");
        }
        //adding the where conditions, separated by AND
        query.append("WHERE ");
        for(Iterator<String> iterator = typeConditions.iterator(); iterator.hasNext();){
        	String typeCondition = iterator.next();
            query.append(typeCondition);
            if(iterator.hasNext()){
                query.append(" AND ");
            }
        }
        if(page!=null){
            String timestampString = QueryUtils.getQueryTimestampFilter(page, "AND");

            if(timestampString!=null){
                query.append(timestampString);
            }
            String sortBy = String.valueOf(page.getSortBy());
            String order = String.valueOf(page.getOrder());
            if (!isFieldPath(sortBy)
                    || !(order.trim().isEmpty() || order.equalsIgnoreCase("ASC") || order.equalsIgnoreCase("DESC"))) {
                throw new IllegalArgumentException();
            }
            query.append(" ORDER BY e." + sortBy + " " + order);
    
        }
        return query.toString();
    }

    // doubles single quotes so a value cannot end the JPQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    // a field name or dotted path of field names
    private static boolean isFieldPath(String value) {
        for (String part : value.split("\\.", -1)) {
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
}
