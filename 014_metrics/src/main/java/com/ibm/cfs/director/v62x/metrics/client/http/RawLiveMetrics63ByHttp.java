package com.ibm.cfs.director.v62x.metrics.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.rest.client.HttpConnection;

/**
 * REST client for the Live Metrics REST APIs of Director 6.3
 */
public class RawLiveMetrics63ByHttp extends RawLiveMetricsByHttp
{	
	public final static String DIRECTOR_VERSION = "6.3.0.0";
	/**
	 * The same enum text is sent as the header and parsed back by getISDAPIVersion, keeping both
	 * consistent.
	 */
	protected final static String ISDAPI_VERSION_HEADER_VALUE = HttpClient.ISDAPIVersion.V63.toString();
	
	public RawLiveMetrics63ByHttp(HttpConnection connection) 
	{
		super(connection);
		addGlobalHeader("ISDAPIVersion", ISDAPI_VERSION_HEADER_VALUE);
        // Overwrites the name after the base constructor has already logged it.
        this.name = "[LiveMetric " + DIRECTOR_VERSION + " client " + connection + "]";

	}

	@Override
	public String getDirectorVersion()
	{
		return RawLiveMetrics63ByHttp.DIRECTOR_VERSION;
	}
	
	@Override
	public HttpClient.ISDAPIVersion getISDAPIVersion()
	{
		return HttpClient.ISDAPIVersion.parse(ISDAPI_VERSION_HEADER_VALUE);
	}
}
