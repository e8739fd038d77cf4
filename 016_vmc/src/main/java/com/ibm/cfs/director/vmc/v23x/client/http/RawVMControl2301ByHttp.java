/*
 * Extends the 2.2 client with two changes: every request carries an ISDAPIVersion global header,
 * and the single-argument existing virtual server customization is served from
 * /virtualServers/{vsOID}/customization.
 */
package com.ibm.cfs.director.vmc.v23x.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Response;

/**
 * The HTTP Client for accessing VMControl REST 2.3.0.1 APIs
 *
 */
public class RawVMControl2301ByHttp extends RawVMControl22ByHttp {

	protected static final String ISDAPI_VERSION_HEADER_VALUE = HttpClient.ISDAPIVersion.V62.toString();
	
	/**
	 * Own private copy, so getVMControlVersion reports this level.
	 */
	private final VMControlVersion VMCONTROL_VERSION = VMControlVersion.V2301;

	/**
	 * Creates a new client for the given connection.
	 */
	public RawVMControl2301ByHttp(HttpConnection connection) {
		super(connection);
		// Uses this class's own constant, which hides the base one of the same name.
		addGlobalHeader("ISDAPIVersion", ISDAPI_VERSION_HEADER_VALUE);
	}
	
	@Override
	public VMControlVersion getVMControlVersion() {
		return VMCONTROL_VERSION;
	}
	
	@Override
	public Response getExistingVirtualServerCustomization(String vsOID)
	throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/virtualServers")
			.append("/")
			.append(vsOID)
			.append("/customization")
			.toString()));
	}

}
