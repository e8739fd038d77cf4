/*
 * Wraps a raw metrics client for the 6.3 level. It inherits the metric parsing and delegation from
 * LiveMetricsByHttp and overrides only the ISDAPI version it reports.
 */
package com.ibm.cfs.director.v62x.metrics.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.metrics.client.HttpLiveMetricsClient;

/**
 * Metrics Client for the Live Metrics REST APIs of Director 6.3
 */
public class LiveMetrics63ByHttp extends LiveMetricsByHttp
{
	public final static String DIRECTOR_VERSION = "6.3.0.0";
	
	public LiveMetrics63ByHttp(HttpLiveMetricsClient rawClient) 
	{
		super(rawClient);
	}

	@Override
	public HttpClient.ISDAPIVersion getISDAPIVersion()
	{
		// Parses the V63 header text back into the enum, so the result matches the header the 6.3
		// raw client sends.
		return HttpClient.ISDAPIVersion.parse(RawLiveMetrics63ByHttp.ISDAPI_VERSION_HEADER_VALUE);
	}
}
