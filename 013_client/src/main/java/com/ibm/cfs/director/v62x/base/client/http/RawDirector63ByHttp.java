/*
 * Client for Director 6.3.0.0. It inherits every request method of RawDirectorByHttp and changes
 * only the ISDAPIVersion header value, the name label and the two version answers. Its values are
 * set after the base constructor has registered and logged its own.
 */
package com.ibm.cfs.director.v62x.base.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.v62x.base.client.internal.Log;
import com.ibm.cfs.rest.client.HttpConnection;

public class RawDirector63ByHttp extends RawDirectorByHttp {

	public static final String DIRECTOR_VERSION = "6.3.0.0";

	protected static final String ISDAPI_VERSION_HEADER_VALUE = HttpClient.ISDAPIVersion.V63.toString();

	public RawDirector63ByHttp(HttpConnection connection) {
		super(connection);
		//Override the Header defined in parent class with new value
		this.addGlobalHeader("ISDAPIVersion", ISDAPI_VERSION_HEADER_VALUE);
		this.name = "[Director 6.3.0.0 client " + connection + "]";
		Log.getInstance().fine("Created " + this.name);
	}
	
	@Override
	public String getDirectorVersion() {
		return DIRECTOR_VERSION;
	}
	
	/**
	 * This must be overridden because the base method reads the base class's static constant,
	 * which this class hides but cannot override.
	 */
	@Override
	public HttpClient.ISDAPIVersion getISDAPIVersion(){
		return HttpClient.ISDAPIVersion.parse(ISDAPI_VERSION_HEADER_VALUE);
	}
}
