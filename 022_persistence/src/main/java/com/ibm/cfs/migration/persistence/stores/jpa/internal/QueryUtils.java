package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.Pagination;

import javax.persistence.Query;

/**
 * A set of convenience methods to standardise queries.
 *
 */
public class QueryUtils {

    /**
     * Creates part of a SQL query for use in filtering the rows by the timestamp column.
     * 
     * @param pagination the pagination object (for start/end timestamp filters)
     * @param conjunction text placed before the filter, such as a conjunction
     * @return a part of a SQL WHERE statement to filter by the timestamp column
     */
    public static String getQueryTimestampFilter(Pagination pagination, String conjunction) {
        // The fragment assumes the queried entity uses the alias "e". For example, conjunction
        // "AND" with both times set gives "AND e.timestamp BETWEEN :startTime AND :endTime ".
        if (pagination != null) {
            if (pagination.getStartTime() != null) {
                if (pagination.getEndTime() != null) {
                    // start and end time, both are bounded by start/end pagination timestamps
                    return conjunction + " e.timestamp BETWEEN :startTime AND :endTime ";
                } else {
                    // start time only - timestamps to this date only
                    return conjunction + " e.timestamp >= :startTime ";
                }
            } else {
                if (pagination.getEndTime() != null) {
                    // end time only - timestamps before this date only 
                    return conjunction + " e.timestamp <= :endTime ";
                }
            }
        }

        // With no bounds, or a null pagination, the conjunction is dropped and a single space is
        // returned so concatenation still yields valid query text.
        return " ";
    }
    
    /**
     * Populates the filter parameters in a query constructed with a timestamp filter from {@link QueryUtils#getQueryTimestampFilter(Pagination, String)}
     * 
     * @param query the query to add the parameters to
     * @param pagination the pagination object for the query
     */
    public static void populateQueryTimestampFilter(Query query, Pagination pagination) {
        // Must get the same pagination used to build the fragment, so the parameters set here
        // match the named parameters present. Setting a name absent from the query makes
        // setParameter throw IllegalArgumentException.
        if (pagination != null) {
            // filter by start time parameter, if present
            if (pagination.getStartTime() != null)
                query.setParameter("startTime", pagination.getStartTime());
            // filter by end time parameter, if present
            if (pagination.getEndTime() != null)
                query.setParameter("endTime", pagination.getEndTime());
        }
    }
    
}
