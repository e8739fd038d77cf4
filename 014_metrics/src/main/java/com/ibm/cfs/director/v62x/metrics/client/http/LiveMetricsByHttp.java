/*
 * Adapts a raw HTTP metrics client into a LiveMetricsClient. Metric requests go through the raw
 * client, and MetricListParser turns each response into a resource list. Close, connection lookup
 * and the mock check are passed straight to the raw client. Subclasses change only the reported
 * ISDAPI version.
 */
package com.ibm.cfs.director.v62x.metrics.client.http;

import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.metrics.client.HttpLiveMetricsClient;
import com.ibm.cfs.director.metrics.client.LiveMetricsClient;
import com.ibm.cfs.director.metrics.client.resources.Metric;
import com.ibm.cfs.director.v62x.metrics.io.MetricListParser;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * Metrics Client for the Live Metrics REST APIs of Director 6.1.2
 */
public class LiveMetricsByHttp implements LiveMetricsClient
{
	public final static String DIRECTOR_VERSION = "6.1.2";
	
	/**
	 * Shared with subclasses; every call delegates to it, so a null value fails on first use.
	 */
	protected HttpLiveMetricsClient rawClient;
	
	public LiveMetricsByHttp(HttpLiveMetricsClient rawClient) 
	{
		this.rawClient = rawClient;
	}

	@Override
	public RESTResourceList<Metric> getMetrics(DirectorResourceType resorceType, String resourceOID) throws ParserException, ConnectionFailureException
	{
		// Transport errors come from the raw call as ConnectionFailureException, while malformed
		// bodies fail in parse with ParserException.
		return new MetricListParser(rawClient.getMetrics(resorceType, resourceOID)).parse();
	}

	@Override
	public void close() 
	{
		rawClient.close();
	}

	@Override
	public HttpConnection getConnection() 
	{
		return rawClient.getConnection();
	}
	
	public HttpClient.ISDAPIVersion getISDAPIVersion()
	{
		// Fixed at V62 for this base level whatever the raw client reports; the 6.3 wrappers
		// override it.
		return HttpClient.ISDAPIVersion.V62;
	}

	@Override
	public boolean isMockConnection() {
		return rawClient.isMockConnection();
	}
}
