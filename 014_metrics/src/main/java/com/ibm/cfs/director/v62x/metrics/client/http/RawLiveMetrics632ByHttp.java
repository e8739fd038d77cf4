/*
 * REST client for the 6.3.2 level. It reuses the parent's GET logic and registers V632 as the
 * ISDAPIVersion global header value.
 */
package com.ibm.cfs.director.v62x.metrics.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.rest.client.HttpConnection;

/**
 * REST client for the Live Metrics REST APIs of Director 6.3.2
 */
public class RawLiveMetrics632ByHttp extends RawLiveMetrics63ByHttp
{	
	public final static String DIRECTOR_VERSION = "6.3.2.0";
	/**
	 * The same enum text is sent as the header and parsed back by getISDAPIVersion, so the two
	 * always agree.
	 */
	protected final static String ISDAPI_VERSION_HEADER_VALUE = HttpClient.ISDAPIVersion.V632.toString();
	
	public RawLiveMetrics632ByHttp(HttpConnection connection) 
	{
		super(connection);
		addGlobalHeader("ISDAPIVersion", ISDAPI_VERSION_HEADER_VALUE);
        // Overwrites the name set by the parent constructors, which already logged the creation
        // under the 6.1.2 name.
        this.name = "[LiveMetric " + DIRECTOR_VERSION + " client " + connection + "]";

	}

	@Override
	public String getDirectorVersion()
	{
		// The factory compares this value to choose the matching high-level wrapper.
		return RawLiveMetrics632ByHttp.DIRECTOR_VERSION;
	}
	
	@Override
	public HttpClient.ISDAPIVersion getISDAPIVersion()
	{
		return HttpClient.ISDAPIVersion.parse(ISDAPI_VERSION_HEADER_VALUE);
	}
}
