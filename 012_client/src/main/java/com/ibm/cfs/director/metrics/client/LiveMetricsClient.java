/*
 * Declares a client that returns metrics for a named director resource already parsed into a typed
 * list. It names the supported live metrics versions through an enum whose text is the dotted
 * version number.
 */
package com.ibm.cfs.director.metrics.client;

import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.metrics.client.resources.Metric;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.io.ParserException;

public interface LiveMetricsClient extends HttpClient {

    RESTResourceList<Metric> getMetrics(DirectorResourceType resourceType, String resourceName) throws ParserException, ConnectionFailureException;

    public static enum LiveMetricsVersion {
        V612("6.1.2"), V63("6.3.0.0");

        private String version;

        LiveMetricsVersion(String liveMetricsVersion) {
            this.version = liveMetricsVersion;
        }

        @Override
        public String toString() {
            return version;

        }
    }

}
