/*
 * Extends the raw 6.3.4 HTTP client: at construction it registers an ISDAPIVersion global header
 * with the V635 value, and it reports Director version 6.3.5.0.
 */
package com.ibm.cfs.director.v62x.base.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.v62x.base.client.internal.Log;
import com.ibm.cfs.rest.client.HttpConnection;

public class RawDirector635ByHttp extends RawDirector634ByHttp {
	public static final String DIRECTOR_VERSION = "6.3.5.0";

	protected static final String ISDAPI_VERSION_HEADER_VALUE = HttpClient.ISDAPIVersion.V635.toString();

	public RawDirector635ByHttp(HttpConnection connection) {
		super(connection);

		// Add ISDAPIVersion header.
		addGlobalHeader("ISDAPIVersion", ISDAPI_VERSION_HEADER_VALUE);

		// Set after super(connection), so this name replaces any name the parent constructor
		// assigned.
		this.name = "[Director 6.3.5.0 client " + connection + "]";

		Log.getInstance().fine("Created " + this.name);
	}

	@Override
	public String getDirectorVersion() {
		return DIRECTOR_VERSION;
	}
	
	@Override
	public HttpClient.ISDAPIVersion getISDAPIVersion() {
		// Parses the registered header string back into the enum, so the reported version matches
		// the header value.
		return HttpClient.ISDAPIVersion.parse(ISDAPI_VERSION_HEADER_VALUE);
	}
}
