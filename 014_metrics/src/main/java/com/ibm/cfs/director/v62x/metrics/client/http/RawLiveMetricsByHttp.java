/*
 * Sends live-metrics GET requests over an HttpConnection through the RESTClient base. It builds
 * the resource path from a resource type and OID and returns the validated response. Subclasses
 * reuse this request logic and change only the version constants, headers and label.
 */
package com.ibm.cfs.director.v62x.metrics.client.http;

import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.metrics.client.HttpLiveMetricsClient;
import com.ibm.cfs.director.v62x.metrics.client.Log;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.RESTClient;
import com.ibm.cfs.rest.client.Response;

/**
 * REST client for the Live Metrics REST APIs of Director 6.1.2
 */
public class RawLiveMetricsByHttp extends RESTClient implements HttpLiveMetricsClient
{	
	public final static String DIRECTOR_VERSION = "6.1.2";
	protected final static String ISDAPI_VERSION_HEADER_VALUE = HttpClient.ISDAPIVersion.V62.toString();
	/**
	 * Label combining the version and the connection; subclasses overwrite it after this
	 * constructor has logged it.
	 */
	protected String name;

	public RawLiveMetricsByHttp(HttpConnection connection) 
	{
		super(connection);
        this.name = "[Director " + DIRECTOR_VERSION + " metrics client " + connection + "]";
        // Logged at FINE, so it appears only when the package logger's level allows it.
        Log.getInstance().fine("Created " + this.name);
	}
	
	@Override
	public Response getMetrics(DirectorResourceType resourceType, String oid) throws ConnectionFailureException
	{
		// For a type whose toString is SYS and an OID of 42, the path is
		// /resources/SYS/42/monitorviews/AllMetrics/monitordata.
		String resource = String.format(
				"/resources" + "/%s/%s" + "/monitorviews/AllMetrics/monitordata", resourceType.toString(), oid);

		Response response = get(resource);
		
		return validateResponse(response);
	}

	public String getBaseRootPath()
	{
		// Fixed REST root prefix that the 6.3 subclasses do not override.
		return "/ibm/director/rest";
	}


	@Override
	public String getDirectorVersion()
	{
		return RawLiveMetricsByHttp.DIRECTOR_VERSION;
	}
	
	public HttpClient.ISDAPIVersion getISDAPIVersion()
	{
		return HttpClient.ISDAPIVersion.parse(ISDAPI_VERSION_HEADER_VALUE);
	}

	@Override
	public boolean isMockConnection() 
	{
		// Always false for these HTTP clients; the factory returns mock clients from a separate
		// mock factory.
		return false;
	}
}
