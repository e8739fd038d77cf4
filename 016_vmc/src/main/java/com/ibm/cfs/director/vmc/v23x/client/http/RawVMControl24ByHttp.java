/*
 * Makes raw HTTP calls for VMControl 2.4, extending the 2.3.1 raw client. It adds the V63
 * ISDAPIVersion header, captures a workload as a virtual appliance with a POST, and reads storage
 * pools with GETs. The two pool-list methods join host OIDs into the same comma-separated filter
 * but treat an empty host list differently. Every response is passed through validateResponse.
 */
package com.ibm.cfs.director.vmc.v23x.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient;
import com.ibm.cfs.director.vmc.v23x.client.requests.VACapture24RequestJSON;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;

import java.util.Properties;

/**
 * Implementation of the 2.4 VMControl version 
 */
public class RawVMControl24ByHttp extends RawVMControl231ByHttp {

	protected static final String ISDAPI_VERSION_HEADER_VALUE = HttpClient.ISDAPIVersion.V63.toString();
	
	private final HttpVMControlClient.VMControlVersion VMCONTROL_VERSION = HttpVMControlClient.VMControlVersion.V24;
	
	public RawVMControl24ByHttp(HttpVMControlClient.VMControlVersion vmcVersion, HttpConnection connection) {
		super(connection);
		
		// Registered after super(connection) returns, so this value is added once the parent's
		// setup is complete.
		addGlobalHeader("ISDAPIVersion", ISDAPI_VERSION_HEADER_VALUE);
	}

	@Override
	public HttpVMControlClient.VMControlVersion getVMControlVersion() {
		return VMCONTROL_VERSION;
	}

	@Override
	public HttpClient.ISDAPIVersion getISDAPIVersion() {
		return HttpClient.ISDAPIVersion.parse(ISDAPI_VERSION_HEADER_VALUE);
	}
	
	/**
	 * The workload, repository, name, description and properties are combined into one JSON body
	 * and POSTed to /virtualAppliances.
	 */
	@Override
	public Response createVirtualAppliance(String wlOID, String reposOID, String vaName, String vaDesc, Properties vaProps) throws ConnectionFailureException {
		VACapture24RequestJSON requestJSON = 
				new VACapture24RequestJSON(wlOID, reposOID, vaName, vaDesc, vaProps);
		Request request = new Request(requestJSON.toJSONString());
		return validateResponse(post("/virtualAppliances", request));				
	}
	
	@Override
	public Response getStoragePools(String... hostOIDs) throws ConnectionFailureException {
		StringBuilder filter = new StringBuilder();
		
		// "?host=" is always added, so with no host OIDs the path is "/storagePools?host=". With
		// "h1" and "h2" it is "/storagePools?host=h1,h2".
		filter.append("?host=");
		for (int i = 0; i < hostOIDs.length; i++) {
			if (i > 0) {
				filter.append(',');
			}
			filter.append(hostOIDs[i]);
		}		
		
		return validateResponse(get("/storagePools" + filter.toString()));
	}

	/**
	 * Gets a collection of available storage system pools. The host parameter is only added
	 * to the request when at least one host is given.
	 *         @param hostOIDs
     * @throws ConnectionFailureException
	 */
	@Override
	public Response getStorageSystemPools(String... hostOIDs) throws ConnectionFailureException
	{
        String filters = "";
        if (hostOIDs.length > 0)
        {
            StringBuilder filter = new StringBuilder();
            filter.append("?host=");
            for (int i = 0; i < hostOIDs.length; i++)
            {
                if (i > 0)
                {
                    filter.append(',');
                }
                // A comma goes before every OID except the first, so hosts "h1" and "h2" give
                // "/storageSystemPools?host=h1,h2".
                filter.append(hostOIDs[i]);
            }
            filters = filter.toString();
        }
        return validateResponse(get("/storageSystemPools" + filters));
	}

@Override
	public Response getStoragePool(String storagePoolOID) throws ConnectionFailureException {
		// Fetches one pool by OID and validates the response like the list calls.
		return validateResponse(get("/storagePools/" + storagePoolOID));
	}	
}
