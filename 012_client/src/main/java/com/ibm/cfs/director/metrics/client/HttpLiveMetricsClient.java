/*
 * Declares a client that fetches metrics for one named director resource as an unparsed Response,
 * and reports the director version it talks to.
 */
package com.ibm.cfs.director.metrics.client;

import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Response;

public interface HttpLiveMetricsClient extends HttpClient {

    public Response getMetrics(DirectorResourceType resourceType, String resourceName) throws ConnectionFailureException;

    public String getDirectorVersion();
    /**
     * As an interface field this path is implicitly public, static and final.
     */
    public final static String ALL_METRICS = "/monitorviews/AllMetrics/monitordata";
}
