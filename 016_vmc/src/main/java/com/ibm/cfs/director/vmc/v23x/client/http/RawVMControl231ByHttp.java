package com.ibm.cfs.director.vmc.v23x.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.vmc.v23x.client.util.VMControlClientUtils;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Response;

import java.util.Locale;

/**
 * The HTTP Client for accessing VMControl REST 2.3.1 APIs
 *
 */
public class RawVMControl231ByHttp extends RawVMControl2301ByHttp {

	protected static final String ISDAPI_VERSION_HEADER_VALUE = HttpClient.ISDAPIVersion.V62.toString();

	private final VMControlVersion VMCONTROL_VERSION = VMControlVersion.V231X;
	
	/**
	 * Creates a new client for the given connection.
	 */
	public RawVMControl231ByHttp(HttpConnection connection) {
		super(connection);
		addGlobalHeader("ISDAPIVersion", ISDAPI_VERSION_HEADER_VALUE);
	}
	
	@Override
	public VMControlVersion getVMControlVersion() {
		return VMCONTROL_VERSION;
	}

    @Override
	public Response deleteWorkload(String oid)
	throws ConnectionFailureException {
    	// Defaults both flags to true, e.g. oid 7 gives DELETE
    	// /workloads/7?deleteVirtualServer=true&deleteStorage=true.
    	return deleteWorkload(oid, true, true);
    }
    
	@Override
    public Response deleteWorkload(String oid, boolean deleteVirtualServers, boolean deleteStorage)
    throws ConnectionFailureException {
    	// Both flags are written as the literal true or false.
    	String uri = new StringBuilder("/workloads")
			.append('/')
			.append(oid)
			.append("?deleteVirtualServer=")
			.append(deleteVirtualServers)
			.append("&deleteStorage=")
			.append(deleteStorage)
			.toString();
		return validateResponse(delete(uri));
	}
    
    @Override
    public Response getExistingVirtualServerCustomization(String vsOID, Locale locale)
    throws ConnectionFailureException {
    	// Create the URI to target the Resource Collection of type VirtualServerCustomization.
		String uri = new StringBuilder("/virtualServers")
	    	.append('/').append(vsOID)
	    	.append("/customization").toString();
		
		return validateResponse(get(uri, VMControlClientUtils.makeHeadersMap(locale)));
    }
}
