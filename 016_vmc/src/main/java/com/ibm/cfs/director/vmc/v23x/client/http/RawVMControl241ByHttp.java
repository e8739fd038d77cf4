/*
 * Client for the 2.4.1 level on top of RawVMControl24ByHttp, which receives the version and
 * connection; it sends ISDAPIVersion V63 on each request.
 */
package com.ibm.cfs.director.vmc.v23x.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.rest.client.HttpConnection;

/**
 * The HTTP Client for accessing VMControl REST 2.4.1 APIs
 *
 */
public class RawVMControl241ByHttp extends RawVMControl24ByHttp {

	protected static final String ISDAPI_VERSION_HEADER_VALUE = HttpClient.ISDAPIVersion.V63.toString();

	private final VMControlVersion VMCONTROL_VERSION = VMControlVersion.V241X;

	public RawVMControl241ByHttp(VMControlVersion vmcVersion, HttpConnection connection) {
		super(vmcVersion,connection);
		addGlobalHeader("ISDAPIVersion", ISDAPI_VERSION_HEADER_VALUE);
	}
	
	@Override
	public VMControlVersion getVMControlVersion() {
		return VMCONTROL_VERSION;
	}

	/**
	 * Overridden so this class's V63 constant is parsed; a method declared higher up reads its own
	 * class's constant, since statics are hidden.
	 */
	@Override
	public HttpClient.ISDAPIVersion getISDAPIVersion() {
		return HttpClient.ISDAPIVersion.parse(ISDAPI_VERSION_HEADER_VALUE);
	}
}
