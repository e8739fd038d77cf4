/*
 * Adapts the 2.4.2 raw client to VMControl 2.4.3. Only the reported version and the ISDAPIVersion
 * header value, here V633, change.
 */
package com.ibm.cfs.director.vmc.v23x.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient;
import com.ibm.cfs.rest.client.HttpConnection;

public class RawVMControl243ByHttp extends RawVMControl242ByHttp {

	/**
	 * Hides the 2.4.2 constant of the same name, so only code in this class reads V633.
	 */
	protected static final String ISDAPI_VERSION_HEADER_VALUE = HttpClient.ISDAPIVersion.V633.toString();
	
	private static final HttpVMControlClient.VMControlVersion VMCONTROL_VERSION = HttpVMControlClient.VMControlVersion.V243X;
	
	public RawVMControl243ByHttp(HttpVMControlClient.VMControlVersion vmcVersion,
			HttpConnection connection) {
		super(vmcVersion, connection);
		
		addGlobalHeader("ISDAPIVersion", ISDAPI_VERSION_HEADER_VALUE);
	}

	@Override
	public HttpVMControlClient.VMControlVersion getVMControlVersion() {
		return VMCONTROL_VERSION;
	}

	@Override
	public HttpClient.ISDAPIVersion getISDAPIVersion() {
		// Overridden because the inherited method reads the parent's hidden constant and would
		// report V632.
		return HttpClient.ISDAPIVersion.parse(ISDAPI_VERSION_HEADER_VALUE);
	}
}
