/*
 * Wraps a raw metrics client for the 6.3.2 level. It inherits all request, parsing and delegation
 * behaviour from LiveMetrics63ByHttp and changes only the reported ISDAPI version.
 */
package com.ibm.cfs.director.v62x.metrics.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.metrics.client.HttpLiveMetricsClient;

/**
 * Metrics Client for the Live Metrics REST APIs of Director 6.3.2
 */
public class LiveMetrics632ByHttp extends LiveMetrics63ByHttp
{	
	public final static String DIRECTOR_VERSION = "6.3.0.0";
	
	public LiveMetrics632ByHttp(HttpLiveMetricsClient rawClient) 
	{
		super(rawClient);
	}

	@Override
	public HttpClient.ISDAPIVersion getISDAPIVersion()
	{
		// Parses the V632 header text back into the enum, so the result matches the header the
		// 6.3.2 raw client sends.
		return HttpClient.ISDAPIVersion.parse(RawLiveMetrics632ByHttp.ISDAPI_VERSION_HEADER_VALUE);
	}
}
