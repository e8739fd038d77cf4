/*
 * Builds and fills an optional timestamp range filter for JPQL queries whose entity is aliased e.
 */
package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.Pagination;

import javax.persistence.Query;

public class QueryUtils {
    /**
     * Returns a clause, prefixed by the conjunction, for whichever bounds are set. With a null
     * pagination or no bounds it returns a single space. Example: only a start time with
     * conjunction AND gives AND e.timestamp >= :startTime.
     */
    public static String getQueryTimestampFilter(Pagination pagination, String conjunction) {
        if (pagination != null) {
            if (pagination.getStartTime() != null) {
                if (pagination.getEndTime() != null) {
                    return conjunction + " e.timestamp BETWEEN :startTime AND :endTime ";
                } else {
                    return conjunction + " e.timestamp >= :startTime ";
                }
            } else {
                if (pagination.getEndTime() != null) {
                    return conjunction + " e.timestamp <= :endTime ";
                }
            }
        }

        return " ";
    }

    /**
     * Binds exactly the parameters the clause above names, so both methods must get the same
     * pagination. In JPA, binding a name the query lacks throws IllegalArgumentException.
     */
    public static void populateQueryTimestampFilter(Query query, Pagination pagination) {
        if (pagination != null) {
            if (pagination.getStartTime() != null) {
                query.setParameter("startTime", pagination.getStartTime());
            }
            if (pagination.getEndTime() != null) {
                query.setParameter("endTime", pagination.getEndTime());
            }
        }
    }
}
